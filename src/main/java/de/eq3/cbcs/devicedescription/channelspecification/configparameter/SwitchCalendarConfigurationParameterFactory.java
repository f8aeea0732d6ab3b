/*
 * Registers the weekly program parameters of the "switch" variant into the shared map entry by
 * entry, with names from getParameterName and builders inherited from the astro calendar factory.
 */
package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import java.util.HashMap;

/**
 * Weekly program of switch actuators, variant "switch": ENTRIES entries in list 2, each 9 bytes: the basic astro
 * parameters (7 bytes), WP_LEVEL (1 byte), WP_DURATION_BASE and WP_DURATION_FACTOR (1 byte).
 */
public class SwitchCalendarConfigurationParameterFactory extends AstroCalendarConfigurationParameterFactory {

	public static final String VARIANT = "switch";
	private static final int LIST = 2;
	private static final int ENTRIES = 8;

	public static void fillParameterList(HashMap<ParameterMapKey, ConfigurationParameter> list) throws NoSuchTypeConverterException {
		int listIndex = 0;
		for (int entry = 1; entry <= ENTRIES; entry++) {
			// fillBasicAstroParameter places the entry's astro parameters from listIndex on and
			// returns the index after them, where WP_LEVEL goes; entry 1 starts at 0.
			listIndex = fillBasicAstroParameter(entry, listIndex, LIST, list, VARIANT);
			String name = getParameterName(entry, WP_LEVEL);
			list.put(new ParameterMapKey(name, VARIANT), createLevelParameter(name, LIST, listIndex++));
			name = getParameterName(entry, WP_DURATION_BASE);
			// Base and factor get the same listIndex, so they share one byte; listIndex advances
			// only after the factor, giving the next entry's start.
			list.put(new ParameterMapKey(name, VARIANT), createTimeBase(name, LIST, listIndex, 0));
			name = getParameterName(entry, WP_DURATION_FACTOR);
			list.put(new ParameterMapKey(name, VARIANT), createTimeFactor(name, LIST, listIndex++, 0));
		}
	}
}
