package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.devicedescription.ChannelDescription;
import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.StateParameter;
import java.util.List;
import java.util.Map;

/**
 * A channel of a device: its description, its cached state values, its stored configuration values and its link
 * partners.
 */
public interface IChannel {

	ChannelDescription getChannelDescription();

	/**
	 * @return the state parameter (VALUES) of that name, or null
	 */
	StateParameter getStateParameter(String name);

	/**
	 * @return the configuration parameter (MASTER) of that name, or null
	 */
	ConfigurationParameter getConfigurationParameter(String name);

	/**
	 * @return the cached value, or null if none was ever set
	 */
	IParameterValue getParameterValue(String name);

	/**
	 * Caches a value; null removes it.
	 */
	void setParameterValue(String name, long timestamp, Object value);

	/**
	 * @return the configuration (MASTER) values the device holds, by parameter name (a live map; a parameter not in
	 *         it has its default value)
	 */
	Map<String, Object> getConfigurationValues();

	/**
	 * @return the link partners (a live, thread safe list)
	 */
	List<LinkPartner> getLinkPartners();

	/**
	 * @return the link partner of that device (or "CENTRAL_DEVICE") and channel, or null
	 */
	LinkPartner getLinkPartner(String deviceId, int channelIndex);

	/**
	 * Adds the partner unless an equal one (same partner id and channel) is there.
	 */
	void addLinkPartner(LinkPartner partner);
}
