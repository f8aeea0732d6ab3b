package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

public enum HeatingPumpControl  {

	;



	public static String[] getNames() {
		return null;
	}
}
