package de.eq3.cbcs.devicedescription;

public enum LinkRole  {

	NONE, SENDER, RECEIVER;


}
