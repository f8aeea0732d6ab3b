package de.eq3.cbcs.devicedescription;

import java.util.List;

/**
 * The description of a device type: short type code (e.g. "SD"), text, description version, device-level SERVICE
 * parameters (null when none) and its channels in index order.
 */
public class HMIPDeviceDescription {

	private final String id;
	private final String type;
	private final String description;
	private final int version;
	private final ConfigurationDescription serviceDescription;
	private final List<ChannelDescription> channelDescriptionList;

	public HMIPDeviceDescription(String id, String type, String description, int version,
			ConfigurationDescription serviceDescription, List<ChannelDescription> channelDescriptionList) {
		this.id = id;
		this.type = type;
		this.description = description;
		this.version = version;
		this.serviceDescription = serviceDescription;
		this.channelDescriptionList = channelDescriptionList;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public int getVersion() {
		return version;
	}

	public ConfigurationDescription getServiceDescription() {
		return serviceDescription;
	}

	public List<ChannelDescription> getChannelDescriptionList() {
		return channelDescriptionList;
	}
}
