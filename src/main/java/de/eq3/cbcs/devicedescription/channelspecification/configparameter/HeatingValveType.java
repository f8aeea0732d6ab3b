package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * Valve type of a heating actuator (HEATING_VALVE_TYPE).
 */
public enum HeatingValveType {

	NORMALLY_CLOSE, NORMALLY_OPEN;

	public static String[] getNames() {
		return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
	}
}
