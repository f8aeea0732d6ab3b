package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.devicedescription.ChannelDescription;
import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.StateParameter;
import java.util.List;

public interface IChannel  {

	ChannelDescription getChannelDescription();

	StateParameter getStateParameter(String name);

	ConfigurationParameter getConfigurationParameter(String name);

	IParameterValue getParameterValue(String name);

	void setParameterValue(String name, long timestamp, Object value);

	List<LinkPartner> getLinkPartners();

	LinkPartner getLinkPartner(String deviceId, int channelIndex);

	void addLinkPartner(LinkPartner partner);
}
