package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

public enum LinkTimeBase  {

	;



	public static String[] getNames() {
		return null;
	}
}
