package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

public enum HeatingValveType  {

	;



	public static String[] getNames() {
		return null;
	}
}
