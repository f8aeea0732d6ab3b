/*
 * Lists the sound file choices of acoustic outputs; getNames returns every constant name in
 * declaration order.
 */
package de.eq3.cbcs.devicedescription.channelspecification;

import java.util.Arrays;

/**
 * Sound files of acoustic outputs.
 */
public enum SoundFile {

	INTERNAL_SOUNDFILE, SOUNDFILE_001, SOUNDFILE_002, SOUNDFILE_003, RANDOM_SOUNDFILE, OLD_VALUE, DO_NOT_CARE;

	public static String[] getNames() {
		return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
	}
}
