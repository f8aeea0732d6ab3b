package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * Time bases of time factors (3 bits): 100 ms, 1 s, 5 s, 10 s, 1 min, 5 min, 10 min, 1 h.
 */
public enum LinkTimeBase {

	MS_100, S_1, S_5, S_10, M_1, M_5, M_10, H_1;

	public static String[] getNames() {
		return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
	}
}
