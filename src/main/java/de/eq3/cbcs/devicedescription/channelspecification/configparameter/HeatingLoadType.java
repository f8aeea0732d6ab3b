package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

public enum HeatingLoadType  {

	;



	public static String[] getNames() {
		return null;
	}
}
