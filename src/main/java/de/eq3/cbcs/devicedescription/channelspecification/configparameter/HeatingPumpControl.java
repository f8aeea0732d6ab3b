package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * Pump control of a heating actuator (HEATING_PUMP_CONTROL).
 */
public enum HeatingPumpControl {

	LOCAL, GLOBAL;

	public static String[] getNames() {
		return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
	}
}
