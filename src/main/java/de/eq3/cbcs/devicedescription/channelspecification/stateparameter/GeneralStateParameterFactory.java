package de.eq3.cbcs.devicedescription.channelspecification.stateparameter;

public class GeneralStateParameterFactory  {

	public static String getOnTimeListValueName(int index) {
		return null;
	}

	public static String getColorListValueName(int index) {
		return null;
	}

	public static String getSoundFileListValueName(int index) {
		return null;
	}
}
