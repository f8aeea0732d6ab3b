package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import java.util.HashMap;

/**
 * Link parameters of switch receivers (LINK paramset) in list 3: on time of a short (byte 0) and a long (byte 1)
 * key press, each as time base (bits 5-7) and factor
 * (bits 0-4).
 */
public class LinkConfigurationParameterFactory {

	private static final int LIST = 3;

	public static void fillParameterList(HashMap<ParameterMapKey, ConfigurationParameter> list) throws NoSuchTypeConverterException {
		String[] prefixes = { "SHORT_", "LONG_" };
		for (int listIndex = 0; listIndex < prefixes.length; listIndex++) {
			String name = prefixes[listIndex] + "ON_TIME_BASE";
			list.put(new ParameterMapKey(name, "default"),
					AstroCalendarConfigurationParameterFactory.createTimeBase(name, LIST, listIndex, 0));
			name = prefixes[listIndex] + "ON_TIME_FACTOR";
			list.put(new ParameterMapKey(name, "default"),
					AstroCalendarConfigurationParameterFactory.createTimeFactor(name, LIST, listIndex, 0));
		}
	}
}
