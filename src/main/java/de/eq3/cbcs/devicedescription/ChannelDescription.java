package de.eq3.cbcs.devicedescription;

public class ChannelDescription  {

	public ChannelTypeDescription getChannelTypeDescription() {
		return null;
	}
}
