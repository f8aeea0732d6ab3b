package de.eq3.cbcs.devicedescription.channelspecification;

public enum SimpleRGBColor  {

	;



	public static String[] getNames(boolean b) {
		return null;
	}
}
