/*
 * Builds a fixed catalogue of climate-device configuration parameters and stores it in a map
 * supplied by the caller. Each entry is keyed by a parameter name plus a variant label such as
 * "default", "wth2", "rbga", "default-8", "falmot" or "heating". The descriptions come from the
 * private helpers here, from the public createTemperature, or from
 * GeneralConfigurationParameterFactory. Every helper in this class grants read and write access.
 * The class keeps no state of its own, so the only effect is the writes into the caller's map.
 */
package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.IOOperations;
import de.eq3.cbcs.devicedescription.LogicalType;
import de.eq3.cbcs.devicedescription.PhysicalType;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.BoolToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;

import java.util.HashMap;

/**
 * This class generates some of the most common configuration parameter for
 * climate devices
 */
public class ClimateGeneralConfigurationParameterFactory {

	/**
	 * Fills the given hashMap with generated configurationParameter
	 */
	public static void fillParameterList(
			HashMap<ParameterMapKey, ConfigurationParameter> configurationParameterList) throws NoSuchTypeConverterException {
		// Entries are put one after another in the order written. If any helper throws
		// NoSuchTypeConverterException, the puts that already ran stay in the caller's map and the
		// later ones are skipped. Because HashMap.put replaces the value for an equal key, calling
		// this on a map that already holds an equal key overwrites that entry.
		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_COMFORT", "default"), createTemperature(
				"TEMPERATURE_COMFORT", 21.0, 15.0, 30.0, 1, 3));

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_LOWERING", "default"), createTemperature(
				"TEMPERATURE_LOWERING", 17.0, 5.0, 25.0, 1, 4));

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_MINIMUM", "default"), createTemperature(
				"TEMPERATURE_MINIMUM", 4.5, 4.5, 14.5, 1, 5));
		// The "wth2" and "rbga" variants keep the same 4.5 to 14.5 range and list position 1/5 as
		// "default". They differ only in the default value: 5.0 and 10.0 instead of 4.5.
		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_MINIMUM", "wth2"), createTemperature(
				"TEMPERATURE_MINIMUM", 5.0, 4.5, 14.5, 1, 5));
		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_MINIMUM", "rbga"), createTemperature(
				"TEMPERATURE_MINIMUM", 10.0, 4.5, 14.5, 1, 5));

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_MAXIMUM", "default"), createTemperature(
				"TEMPERATURE_MAXIMUM", 30.5, 15.0, 30.5, 1, 6));
		// The 30.5 default of the "default" variant sits at the top of the range; "wth2" and
		// "rbga" start half a unit lower, at 30.0.
		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_MAXIMUM", "wth2"), createTemperature(
				"TEMPERATURE_MAXIMUM", 30.0, 15.0, 30.5, 1, 6));
		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_MAXIMUM", "rbga"), createTemperature(
				"TEMPERATURE_MAXIMUM", 30.0, 15.0, 30.5, 1, 6));

		// SHOW_HUMIDITY, SHOW_SET_TEMPERATURE, BUTTON_RESPONSE_WITHOUT_BACKLIGHT and
		// TEMPERATURE_OFFSET all use list 1, index 12 in their helpers. They are told apart only
		// by the following argument: 6, 5, 4 and 0.
		configurationParameterList.put(new ParameterMapKey("SHOW_HUMIDITY",
				"default"), createShowHumidity());

		configurationParameterList.put(new ParameterMapKey(
				"SHOW_SET_TEMPERATURE", "default"),
				createShowSetPointTemperature());

		configurationParameterList.put(new ParameterMapKey(
				"BUTTON_RESPONSE_WITHOUT_BACKLIGHT", "default"),
				createButtonResponseWithoutBacklight());

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_OFFSET", "default"), createTemperatureOffset());

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_WINDOW_OPEN", "default"), createTemperature(
				"TEMPERATURE_WINDOW_OPEN", 12.0, 5.0, 30.0, 1, 7));
		// "default-8" repeats the "default" window-open description with the same range and
		// position, and changes only the default from 12.0 to 8.0.
		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_WINDOW_OPEN", "default-8"), createTemperature(
				"TEMPERATURE_WINDOW_OPEN", 8.0, 5.0, 30.0, 1, 7));

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATUREFALL_VALUE", "default"),
				createTemperatureFallValue());

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATUREFALL_MODUS", "default"),
				createTemperatureFallModus());

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATUREFALL_WINDOW_OPEN_TIME_PERIOD", "default"),
				createTemperatureFallWindowOpenTimePeriod());

		configurationParameterList.put(new ParameterMapKey(
				"DECALCIFICATION_WEEKDAY", "default"),
				createDecalcificationWeekday());

		configurationParameterList.put(new ParameterMapKey(
				"DECALCIFICATION_TIME", "default"), createDecalcificationTime());

		configurationParameterList.put(new ParameterMapKey("BOOST_TIME_PERIOD",
				"default"), createBoostTimePeriod());

		configurationParameterList.put(new ParameterMapKey("BOOST_POSITION",
				"default"), createBoostPosition());

		// The three valve entries use consecutive second arguments 14, 15 and 16, each with 1.0 as
		// the last argument. Their defaults are 0.0, 1.0 and 0.15; VALVE_MAXIMUM_POSITION
		// therefore defaults to the same value as its last argument.
		configurationParameterList.put(new ParameterMapKey("VALVE_OFFSET",
				"default"), GeneralConfigurationParameterFactory
				.createPercentDoubleParameter("VALVE_OFFSET", 14, 0.0, 1.0));

		configurationParameterList.put(new ParameterMapKey(
				"VALVE_MAXIMUM_POSITION", "default"), GeneralConfigurationParameterFactory
				.createPercentDoubleParameter("VALVE_MAXIMUM_POSITION", 15, 1.0,
						1.0));

		configurationParameterList.put(new ParameterMapKey(
				"VALVE_ERROR_RUN_POSITION", "default"), GeneralConfigurationParameterFactory
				.createPercentDoubleParameter("VALVE_ERROR_RUN_POSITION", 16,
						0.15, 1.0));

		// This entry and the next three all pass 17 as the second argument and differ only in the
		// third: 6, 5, 1 and 0. Changing one of those third values can make two parameters
		// collide.
		configurationParameterList.put(new ParameterMapKey(
				"MIN_MAX_VALUE_NOT_RELEVANT_FOR_MANU_MODE", "default"), GeneralConfigurationParameterFactory
				.createBoolean("MIN_MAX_VALUE_NOT_RELEVANT_FOR_MANU_MODE", 17, 6,
						false));

		configurationParameterList.put(new ParameterMapKey(
				"BOOST_AFTER_WINDOW_OPEN", "default"), GeneralConfigurationParameterFactory
				.createBoolean("BOOST_AFTER_WINDOW_OPEN", 17, 5, false));

		// The order of these names is passed to createEnumeration as given, so reordering them
		// changes what each position stands for.
		String adaptiveRegulationStrings[] = { "INACTIVE_DEFAULT", "INACTIVE",
				"ACTIVE" };
		configurationParameterList.put(new ParameterMapKey(
				"ADAPTIVE_REGULATION", "default"), GeneralConfigurationParameterFactory
				.createEnumeration("ADAPTIVE_REGULATION", 17, 1, 2,
						adaptiveRegulationStrings, 2));

		configurationParameterList.put(new ParameterMapKey(
				"OPTIMUM_START_STOP", "default"), GeneralConfigurationParameterFactory
				.createBoolean("OPTIMUM_START_STOP", 17, 0, false));

		String heatinCoolingEnumValues[] = { "HEATING", "COOLING" };
		configurationParameterList
				.put(new ParameterMapKey("HEATING_COOLING", "default"),
						GeneralConfigurationParameterFactory.createEnumeration(
								"HEATING_COOLING", 18, 7, 1,
								heatinCoolingEnumValues, 0));

		configurationParameterList.put(new ParameterMapKey(
				"TWO_POINT_HYSTERESIS", "default"),
				createTwoPointHysteresisParameter());

		configurationParameterList.put(new ParameterMapKey(
				"FROST_PROTECTION_TEMPERATURE", "default"), createTemperature(
				"FROST_PROTECTION_TEMPERATURE", 8.0, 1.5, 10.0, 1, 24));

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_COMFORT_COOLING", "default"), createTemperature(
				"TEMPERATURE_COMFORT_COOLING", 21.0, 5.0, 25.0, 1, 27));

		configurationParameterList.put(new ParameterMapKey(
				"TEMPERATURE_LOWERING_COOLING", "default"), createTemperature(
				"TEMPERATURE_LOWERING_COOLING", 23.0, 15.0, 30.0, 1, 28));

		// One array from ModePrioritization.getNames() serves both prioritization entries. Both
		// use 20 as the second argument and are separated by the third, 3 and 0.
		String modePrioritizationEnumValues[] = ModePrioritization.getNames();
		configurationParameterList.put(new ParameterMapKey(
				"MANU_MODE_PRIORITIZATION", "default"), GeneralConfigurationParameterFactory
				.createEnumeration("MANU_MODE_PRIORITIZATION", 20, 3, 3,
						modePrioritizationEnumValues, 1));

		configurationParameterList.put(new ParameterMapKey(
				"PARTY_MODE_PRIORITIZATION", "default"), GeneralConfigurationParameterFactory
				.createEnumeration("PARTY_MODE_PRIORITIZATION", 20, 0, 3,
						modePrioritizationEnumValues, 1));

		// The pump-control, load-type and valve-type enumerations share 25 as the second argument
		// with third arguments 2, 1 and 0, each taking its names from its own getNames() call.
		String pumpControlEnumValues[] = HeatingPumpControl.getNames();
		configurationParameterList.put(new ParameterMapKey(
				"HEATING_PUMP_CONTROL", "default"), GeneralConfigurationParameterFactory
				.createEnumeration("HEATING_PUMP_CONTROL", 25, 2, 1,
						pumpControlEnumValues, 1));

		String loadtypeEnumValues[] = HeatingLoadType.getNames();
		configurationParameterList.put(new ParameterMapKey(
				"HEATING_LOAD_TYPE", "default"), GeneralConfigurationParameterFactory
				.createEnumeration("HEATING_LOAD_TYPE", 25, 1, 1,
						loadtypeEnumValues, 0));

		String valveTypeEnumValues[] = HeatingValveType.getNames();
		configurationParameterList.put(new ParameterMapKey(
				"HEATING_VALVE_TYPE", "default"), GeneralConfigurationParameterFactory
				.createEnumeration("HEATING_VALVE_TYPE", 25, 0, 1,
						valveTypeEnumValues, 0));

		configurationParameterList.put(new ParameterMapKey(
				"HEATING_EMERGENCY_PWM_SIGNAL", "default"), GeneralConfigurationParameterFactory
				.createPercentDoubleParameter("HEATING_EMERGENCY_PWM_SIGNAL",
						26, 0.25, 1.0));
		// The "falmot" variant matches "default" except that its default is 0.15 instead of 0.25.
		configurationParameterList.put(new ParameterMapKey(
				"HEATING_EMERGENCY_PWM_SIGNAL", "falmot"), GeneralConfigurationParameterFactory
				.createPercentDoubleParameter("HEATING_EMERGENCY_PWM_SIGNAL",
						26, 0.15, 1.0));

		configurationParameterList.put(new ParameterMapKey(
				"COOLING_EMERGENCY_PWM_SIGNAL", "default"), GeneralConfigurationParameterFactory
				.createPercentDoubleParameter("COOLING_EMERGENCY_PWM_SIGNAL",
						32, 0.0, 1.0));

		// DURATION_5MIN is stored only under the "heating" variant. This method puts no "default"
		// entry for it.
		configurationParameterList.put(new ParameterMapKey("DURATION_5MIN",
				"heating"), createQuickVeto());
	}

	private static ConfigurationParameter createShowHumidity() throws NoSuchTypeConverterException {
		// The compound |= keeps the result a byte without an explicit cast, which a plain ops =
		// ops | WRITE would need because the | expression is an int.
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		return new ConfigurationParameter("SHOW_HUMIDITY",
				LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops),
				new BoolToInteger(), 1, 12, 6, 0, 1, false, false, true);
	}

	private static ConfigurationParameter createShowSetPointTemperature() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		return new ConfigurationParameter("SHOW_SET_TEMPERATURE",
				LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops),
				new BoolToInteger(), 1, 12, 5, 0, 1, false, false, true);
	}

	private static ConfigurationParameter createButtonResponseWithoutBacklight() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		return new ConfigurationParameter("BUTTON_RESPONSE_WITHOUT_BACKLIGHT",
				LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops),
				new BoolToInteger(), 1, 12, 4, 0, 1, false, false, true);
	}

	private static ConfigurationParameter createTemperatureOffset() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// Unlike createTemperature, which passes 2.0 and 0.0 to DoubleToInteger, this converter
		// gets 2.0 and 7.0. Its 0.0 default sits midway in the symmetric range -3.5 to 3.5.
		return new ConfigurationParameter("TEMPERATURE_OFFSET",
				LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(ops),
				new DoubleToInteger(2.0, 7.0), 1, 12, 0, 0, 4, 0.0, -3.5,
				3.5);
	}

	private static ConfigurationParameter createTemperatureFallValue() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		return new ConfigurationParameter("TEMPERATUREFALL_VALUE",
				LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(ops),
				new DoubleToInteger(10.0, 0.0), 1, 8, 0, 0, 5, 1.4, 0.5, 2.5);
	}

	private static ConfigurationParameter createDecalcificationWeekday() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// StringEnumToInteger receives the names in this order. The minimum "SUNDAY" and maximum
		// "SATURDAY" given below are the first and last names, so both bounds must change with the
		// array.
		String[] enumStrings = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
				"THURSDAY", "FRIDAY", "SATURDAY" };
		return new ConfigurationParameter("DECALCIFICATION_WEEKDAY",
				LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(ops),
				new StringEnumToInteger(enumStrings), 1, 10, 0, 0, 3,
				"SATURDAY", "SUNDAY", "SATURDAY");
	}

	private static ConfigurationParameter createDecalcificationTime() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// This is the only helper here that passes null as the converter; both the logical and the
		// physical type are INTEGER. The default 22 lies in the range 0 to 47.
		return new ConfigurationParameter("DECALCIFICATION_TIME",
				LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops),
				null, 1, 11, 0, 0, 6, 22, 0, 47);
	}

	private static ConfigurationParameter createTemperatureFallModus() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// As with the weekday list, the bounds "DEAKTIV" and "AKTIV" are the first and last array
		// names. The default "AKTIV" equals the maximum.
		final String[] enumStrings = { "DEAKTIV", "AUTOMODE", "AUTO_MANUMODE",
				"AUTO_PARTYMODE", "AKTIV" };
		return new ConfigurationParameter("TEMPERATUREFALL_MODUS",
				LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(ops),
				new StringEnumToInteger(enumStrings), 1, 8, 5, 0, 3, "AKTIV",
				"DEAKTIV", "AKTIV");
	}

	private static ConfigurationParameter createTemperatureFallWindowOpenTimePeriod()
			throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// IntegerToInteger(0.2, 0.0) is the same converter setup used by BOOST_TIME_PERIOD,
		// BOOST_POSITION and DURATION_5MIN. Here the default 15 lies in the range 0 to 60.
		return new ConfigurationParameter(
				"TEMPERATUREFALL_WINDOW_OPEN_TIME_PERIOD", LogicalType.INTEGER,
				PhysicalType.INTEGER, new IOOperations(ops), new IntegerToInteger(
						0.2, 0.0), 1, 9, 0, 0, 4, 15, 0, 60);
	}

	/**
	 * Creates a new temperature configuration parameter with the given
	 * default value and range and returns it
	 */
	public static ConfigurationParameter createTemperature(final String paramName,
			final double defaultValue, final double minimumValue,
			final double maximumValue, final int liste, final int liste_index) throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// The caller's list and index go straight into the list arguments, while the converter and
		// the remaining fixed arguments are the same for every temperature. For example,
		// ("TEMPERATURE_COMFORT", 21.0, 15.0, 30.0, 1, 3) yields a read-write FLOAT over INTEGER
		// parameter at list 1, index 3 with default 21.0 and bounds 15.0 and 30.0.
		return new ConfigurationParameter(paramName, LogicalType.FLOAT,
				PhysicalType.INTEGER, new IOOperations(ops), new DoubleToInteger(
						2.0, 0.0), liste, liste_index, 0, 0, 6, defaultValue,
				minimumValue, maximumValue);
	}

	private static ConfigurationParameter createBoostTimePeriod() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// BOOST_TIME_PERIOD and BOOST_POSITION both use list 1, index 13 and are separated by the
		// next argument, 5 and 0.
		return new ConfigurationParameter("BOOST_TIME_PERIOD",
				LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops),
				new IntegerToInteger(0.2, 0.0), 1, 13, 5, 0, 3, 5, 0, 30);
	}

	private static ConfigurationParameter createBoostPosition() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		return new ConfigurationParameter("BOOST_POSITION", LogicalType.INTEGER,
				PhysicalType.INTEGER, new IOOperations(ops), new IntegerToInteger(
						0.2, 0.0), 1, 13, 0, 0, 5, 80, 0, 100);
	}

	private static ConfigurationParameter createTwoPointHysteresisParameter()
			throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// This helper and createQuickVeto pass 1 and 0 after the zero that follows the index,
		// where the other helpers pass 0 and a nonzero value. The hysteresis default is 0.4 within
		// 0.0 to 2.0.
		return new ConfigurationParameter("TWO_POINT_HYSTERESIS",
				LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(ops),
				new DoubleToInteger(10.0, 0.0), 1, 18, 0, 1, 0, 0.4, 0.0, 2.0);
	}

	private static ConfigurationParameter createQuickVeto() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
		ops |= IOOperations.WRITE;
		// The list index is 166, far above the indices used elsewhere here. The default 0 is also
		// the minimum, and the maximum is 720.
		return new ConfigurationParameter("DURATION_5MIN", LogicalType.INTEGER,
				PhysicalType.INTEGER, new IOOperations(ops), new IntegerToInteger(
						0.2, 0.0), 1, 166, 0, 1, 0, 0, 0, 720);
	}

}
