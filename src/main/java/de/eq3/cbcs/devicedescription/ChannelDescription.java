package de.eq3.cbcs.devicedescription;

/**
 * A channel of a device description: its channel type.
 */
public class ChannelDescription {

	private final ChannelTypeDescription channelTypeDescription;

	public ChannelDescription(ChannelTypeDescription channelTypeDescription) {
		this.channelTypeDescription = channelTypeDescription;
	}

	public ChannelTypeDescription getChannelTypeDescription() {
		return channelTypeDescription;
	}
}
