package de.eq3.cbcs.devicedescription.channelspecification;

public enum SoundFile  {

	;



	public static String[] getNames() {
		return null;
	}
}
