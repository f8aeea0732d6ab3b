package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.IOOperations;
import de.eq3.cbcs.devicedescription.LogicalType;
import de.eq3.cbcs.devicedescription.PhysicalType;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.BoolToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;
import java.util.HashMap;

/**
 * Builders of common configuration parameters in list 1. No general parameter of its own is used by a shipped
 * channel type, so fillParameterList adds none.
 */
public class GeneralConfigurationParameterFactory {

	private static final byte RW = IOOperations.READ | IOOperations.WRITE;

	public static void fillParameterList(HashMap<ParameterMapKey, ConfigurationParameter> list) throws NoSuchTypeConverterException {
	}

	/**
	 * @return a level 0.0 .. maxValue in one byte, in steps of 0.5 % (raw = value * 200)
	 */
	public static ConfigurationParameter createPercentDoubleParameter(String name, int listIndex, double defaultValue, double maxValue) throws NoSuchTypeConverterException {
		return new ConfigurationParameter(name, LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(RW),
				new DoubleToInteger(200.0, 0.0), 1, listIndex, 0, 1, 0, defaultValue, 0.0, maxValue);
	}

	/**
	 * @return a boolean in one bit
	 */
	public static ConfigurationParameter createBoolean(String name, int listIndex, int bitIndex, boolean defaultValue) throws NoSuchTypeConverterException {
		return new ConfigurationParameter(name, LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(RW),
				new BoolToInteger(), 1, listIndex, bitIndex, 0, 1, defaultValue, false, true);
	}

	/**
	 * @return an enumeration of the given values in bitSize bits; raw = index of the value
	 */
	public static ConfigurationParameter createEnumeration(String name, int listIndex, int bitIndex, int bitSize, String[] values, int defaultIndex) throws NoSuchTypeConverterException {
		return new ConfigurationParameter(name, LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(RW),
				new StringEnumToInteger(values), 1, listIndex, bitIndex, 0, bitSize, values[defaultIndex], values[0],
				values[values.length - 1]);
	}
}
