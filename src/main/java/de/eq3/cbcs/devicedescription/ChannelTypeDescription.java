package de.eq3.cbcs.devicedescription;

import java.util.List;

public class ChannelTypeDescription  {

	public ChannelType getChannelType() {
		return null;
	}

	public LinkRole getLinkRole() {
		return null;
	}

	public List<LinkType> getLinkTypes() {
		return null;
	}

	public ConfigurationDescription getConfigurationDescription() {
		return null;
	}

	public ConfigurationDescription getLinkConfigurationDescription() {
		return null;
	}

	public StateDescription getStateDescription() {
		return null;
	}
}
