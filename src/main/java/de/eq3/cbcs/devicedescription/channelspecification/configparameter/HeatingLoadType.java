package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * Load type of a heating actuator (HEATING_LOAD_TYPE).
 */
public enum HeatingLoadType {

	LOAD_BALANCING, LOAD_COLLECTION;

	public static String[] getNames() {
		return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
	}
}
