package de.eq3.cbcs.devicedescription;

import java.util.List;

/**
 * The description of a device type: short type code (e.g. "SD"), text, description version and its channels in index
 * order, and its device-level SERVICE parameters (null if it has none).
 */
public class HMIPDeviceDescription {

	private final String type;
	private final String description;
	private final int version;
	private final List<ChannelDescription> channelDescriptionList;
	private final ConfigurationDescription serviceDescription;

	public HMIPDeviceDescription(String type, String description, int version,
			List<ChannelDescription> channelDescriptionList, ConfigurationDescription serviceDescription) {
		this.type = type;
		this.description = description;
		this.version = version;
		this.channelDescriptionList = channelDescriptionList;
		this.serviceDescription = serviceDescription;
	}

	/**
	 * @return type code and version, e.g. "SD_V1"
	 */
	public String getId() {
		return type + "_V" + version;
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
