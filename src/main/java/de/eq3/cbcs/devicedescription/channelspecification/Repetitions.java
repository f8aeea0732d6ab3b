package de.eq3.cbcs.devicedescription.channelspecification;

import java.util.Arrays;

/**
 * Repetition counts of signal outputs.
 */
public enum Repetitions {

	NO_REPETITION, REPETITIONS_001, REPETITIONS_002, REPETITIONS_003, REPETITIONS_004, REPETITIONS_005, REPETITIONS_006,
	REPETITIONS_007, REPETITIONS_008, REPETITIONS_009, REPETITIONS_010, REPETITIONS_011, REPETITIONS_012,
	REPETITIONS_013, REPETITIONS_014, INFINITE_REPETITIONS;

	/**
	 * @return the names of the first count values
	 */
	public static String[] getNames(int count) {
		return Arrays.stream(values()).limit(count).map(Enum::name).toArray(String[]::new);
	}
}
