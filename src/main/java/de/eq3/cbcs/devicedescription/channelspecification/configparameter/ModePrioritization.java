package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

public enum ModePrioritization  {

	;



	public static String[] getNames() {
		return null;
	}
}
