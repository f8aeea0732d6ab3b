package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * Who may change the manual and party modes (MANU_MODE_PRIORITIZATION, PARTY_MODE_PRIORITIZATION).
 */
public enum ModePrioritization {

	ALL, LOCAL, REMOTE;

	public static String[] getNames() {
		return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
	}
}
