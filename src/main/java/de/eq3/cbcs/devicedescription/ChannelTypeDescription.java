package de.eq3.cbcs.devicedescription;

import java.util.List;

/**
 * A channel type: link role and link types, configuration (MASTER), link configuration (LINK) and state (VALUES)
 * parameters. A description the channel type does not have is null; the link types are never null.
 */
public class ChannelTypeDescription {

	private final ChannelType channelType;
	private final LinkRole linkRole;
	private final List<LinkType> linkTypes;
	private final ConfigurationDescription configurationDescription;
	private final ConfigurationDescription linkConfigurationDescription;
	private final StateDescription stateDescription;

	public ChannelTypeDescription(ChannelType channelType, LinkRole linkRole, List<LinkType> linkTypes,
			ConfigurationDescription configurationDescription, ConfigurationDescription linkConfigurationDescription,
			StateDescription stateDescription) {
		this.channelType = channelType;
		this.linkRole = linkRole;
		this.linkTypes = linkTypes;
		this.configurationDescription = configurationDescription;
		this.linkConfigurationDescription = linkConfigurationDescription;
		this.stateDescription = stateDescription;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public LinkRole getLinkRole() {
		return linkRole;
	}

	public List<LinkType> getLinkTypes() {
		return linkTypes;
	}

	public ConfigurationDescription getConfigurationDescription() {
		return configurationDescription;
	}

	public ConfigurationDescription getLinkConfigurationDescription() {
		return linkConfigurationDescription;
	}

	public StateDescription getStateDescription() {
		return stateDescription;
	}
}
