package de.eq3.cbcs.devicedescription;

public enum ChannelType  {

	ALARM_COND_SWITCH_RECEIVER, ALARM_COND_SWITCH_TRANSMITTER, BLIND_VIRTUAL_RECEIVER;


}
