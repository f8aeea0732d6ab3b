package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import java.util.HashMap;

public class GeneralConfigurationParameterFactory  {

	public static void fillParameterList(HashMap<ParameterMapKey, ConfigurationParameter> list) throws NoSuchTypeConverterException {
	}

	public static ConfigurationParameter createPercentDoubleParameter(String name, int listIndex, double defaultValue, double maxValue) throws NoSuchTypeConverterException {
		return null;
	}

	public static ConfigurationParameter createBoolean(String name, int listIndex, int bitIndex, boolean defaultValue) throws NoSuchTypeConverterException {
		return null;
	}

	public static ConfigurationParameter createEnumeration(String name, int listIndex, int bitIndex, int bitSize, String[] values, int defaultIndex) throws NoSuchTypeConverterException {
		return null;
	}
}
