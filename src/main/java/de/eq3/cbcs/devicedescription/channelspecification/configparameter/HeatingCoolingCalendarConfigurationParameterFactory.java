/*
 * Leaves the shared parameter map unchanged: fillParameterList has an empty body, so calling it
 * adds no entries and throws nothing.
 */
package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import java.util.HashMap;

/**
 * Adds no parameter: no shipped channel type (devicetypes.json) uses these.
 */
public class HeatingCoolingCalendarConfigurationParameterFactory {

	public static void fillParameterList(HashMap<ParameterMapKey, ConfigurationParameter> list) throws NoSuchTypeConverterException {
	}
}
