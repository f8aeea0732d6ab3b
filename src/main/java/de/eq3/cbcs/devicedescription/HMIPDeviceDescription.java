package de.eq3.cbcs.devicedescription;

import java.util.List;

public class HMIPDeviceDescription  {

	public String getId() {
		return null;
	}

	public String getType() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public int getVersion() {
		return 0;
	}

	public ConfigurationDescription getServiceDescription() {
		return null;
	}

	public List<?> getChannelDescriptionList() {
		return null;
	}
}
