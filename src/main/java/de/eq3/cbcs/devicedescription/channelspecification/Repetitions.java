package de.eq3.cbcs.devicedescription.channelspecification;

public enum Repetitions  {

	;



	public static String[] getNames(int count) {
		return null;
	}
}
