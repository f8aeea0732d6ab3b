/*
 * Builds names of indexed state parameters by appending the index in decimal to a prefix from
 * StateParameterIdentifier; for index 3 each name is its prefix followed by "3".
 */
package de.eq3.cbcs.devicedescription.channelspecification.stateparameter;

import de.eq3.cbcs.devicedescription.channelspecification.StateParameterIdentifier;

/**
 * Names of the indexed state parameters of signal output lists.
 */
public class GeneralStateParameterFactory {

	public static String getOnTimeListValueName(int index) {
		return StateParameterIdentifier.ON_TIME_LIST_PREFIX + index;
	}

	public static String getColorListValueName(int index) {
		return StateParameterIdentifier.COLOR_LIST_PREFIX + index;
	}

	public static String getSoundFileListValueName(int index) {
		return StateParameterIdentifier.SOUNDFILE_LIST_PREFIX + index;
	}
}
