/*
 * Builds the ConfigurationParameter descriptions for numbered astro calendar entries and stores
 * them in a map the caller supplies, keyed by parameter name and label. Names come from
 * getParameterName, which puts a two-digit calendar index in front of a base name.
 * fillBasicAstroParameter adds the seven shared entries at list positions counted from a starting
 * index and returns the next free position. A caller can then add further entries after it, such
 * as level, time base, time factor or output behaviour, built by the protected helpers. Every
 * parameter is created readable and writable, and the enum parameters take their allowed names
 * from the static string arrays.
 */
package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.IOOperations;
import de.eq3.cbcs.devicedescription.LogicalType;
import de.eq3.cbcs.devicedescription.PhysicalType;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToSignedInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;

import java.util.Map;

/**
 * Superclass for the various calendar configuration parameters. They all have a common base
 * set of parameters (WP_WEEKDAY, WP_CONDITION, WP_FIXED_HOUR, WP_ASTRO_TYPE, WP_FIXED_MINUTE,
 * WP_ASTRO_OFFSET, WP_TARGET_CHANNELS)
 *
 */
public class AstroCalendarConfigurationParameterFactory {

  /**
   * Combined access flags: the READ and WRITE bits ORed together and narrowed to a byte, then
   * passed to every IOOperations built here.
   */
  private static final byte RW = (byte) (IOOperations.READ | IOOperations.WRITE);

  /**
   * Base names only; the stored parameter IDs are these with the calendar index in front, e.g.
   * 05_WP_LEVEL for index 5.
   */
  public static final String WP_WEEKDAY = "WP_WEEKDAY";
  public static final String WP_CONDITION = "WP_CONDITION";
  public static final String WP_FIXED_HOUR = "WP_FIXED_HOUR";
  public static final String WP_ASTRO_TYPE = "WP_ASTRO_TYPE";
  public static final String WP_FIXED_MINUTE = "WP_FIXED_MINUTE";
  public static final String WP_ASTRO_OFFSET = "WP_ASTRO_OFFSET";
  public static final String WP_TARGET_CHANNELS = "WP_TARGET_CHANNELS";
  public static final String WP_LEVEL = "WP_LEVEL";
  public static final String WP_DURATION_BASE = "WP_DURATION_BASE";
  public static final String WP_DURATION_FACTOR = "WP_DURATION_FACTOR";
  public static final String WP_RAMP_TIME_BASE = "WP_RAMP_TIME_BASE";
  public static final String WP_RAMP_TIME_FACTOR = "WP_RAMP_TIME_FACTOR";
  public static final String WP_LEVEL_2 = "WP_LEVEL_2";
  public static final String WP_OUTPUT_BEHAVIOUR = "WP_OUTPUT_BEHAVIOUR";

  /**
   * One bit per day, with Sunday in bit 0 up to Saturday in bit 6, so a weekday value is an OR of
   * these. Monday and Friday give 2 + 32 = 34, and all seven days give 127, which is the 0x7f
   * maximum of the weekday parameter.
   */
  public static final int WP_WEEKDAY_SATURDAY = 1 << 6;
  public static final int WP_WEEKDAY_FRIDAY = 1 << 5;
  public static final int WP_WEEKDAY_THURSDAY = 1 << 4;
  public static final int WP_WEEKDAY_WEDNESDAY = 1 << 3;
  public static final int WP_WEEKDAY_TUESDAY = 1 << 2;
  public static final int WP_WEEKDAY_MONDAY = 1 << 1;
  public static final int WP_WEEKDAY_SUNDAY = 1 << 0;

  /**
   * The condition parameter uses this array by position: element 0 is its default and minimum and
   * element 7 its maximum, so adding or reordering names changes those bounds.
   */
  public static final String[] WP_CONDITION_ENUM = new String[]{
          "FIXED",
          "ASTRO",
          "FIXED_IF_BEFORE_ASTRO",
          "ASTRO_IF_BEFORE_FIXED",
          "FIXED_IF_AFTER_ASTRO",
          "ASTRO_IF_AFTER_FIXED",
          "EARLIEST_OF_FIXED_AND_ASTRO",
          "LATEST_OF_FIXED_AND_ASTRO"
  };

  /**
   * The astro type parameter uses element 0 as default and minimum and element 1 as maximum.
   */
  public static final String[] WP_ASTRO_TYPE_ENUM = new String[]{
          "SUNRISE",
          "SUNSET"
  };

  /**
   * Read once when the class is initialised; createTimeBase indexes it for default, minimum and
   * maximum, so an empty array would make that method throw.
   */
  protected static final String[] TIME_BASE = LinkTimeBase.getNames();

  /**
   * Returns the name of a calendar_index-specific parameter
   *
   * @param calendarIndex the index of the calendar
   * @param baseName   the base name of the parameter
   * @return the name of the parameter
   */
  public static String getParameterName(int calendarIndex, String baseName) {
    // %02d pads to at least two digits: index 3 with WP_WEEKDAY gives 03_WP_WEEKDAY, 12 gives
    // 12_WP_WEEKDAY, and 123 keeps all three digits.
    return String.format("%02d_%s", calendarIndex, baseName);
  }

  /**
   * Fills the part of the parameter map that is common to all calendar variants
   *
   * @param calendarIndex  the index of the calendar
   * @param listIndex      the list index of the first parameter
   * @param list           the list the parameters belong to
   * @param parameterMap   the parameter map to include the parameters in
   * @param calendarLabel  the calendar label
   * @return the new list index
   * @throws NoSuchTypeConverterException if a parameter cannot be created
   */
  protected static int fillBasicAstroParameter(int calendarIndex, int listIndex, int list, Map<ParameterMapKey, ConfigurationParameter> parameterMap, String calendarLabel) throws NoSuchTypeConverterException {
    // Positions used, starting from n: weekday n, condition and fixed hour n+1, astro type and
    // fixed minute n+2, astro offset n+3, target channels n+4. The return value is n+7, so a start
    // of 10 returns 17. Map.put replaces any entry already stored under the same name and label.
    String parameterID = getParameterName(calendarIndex, WP_WEEKDAY);
    parameterMap.put(new ParameterMapKey(parameterID, calendarLabel), createWeekdayParameter(parameterID, list, listIndex));
    listIndex++;

    parameterID = getParameterName(calendarIndex, WP_CONDITION);
    // No increment follows: condition is created at the same list index as the fixed hour after
    // it, and the two differ in the first number passed after listIndex (5 versus 0).
    parameterMap.put(new ParameterMapKey(parameterID, calendarLabel), createCondituionParameter(parameterID, list, listIndex));

    parameterID = getParameterName(calendarIndex, WP_FIXED_HOUR);
    parameterMap.put(new ParameterMapKey(parameterID, calendarLabel), createFixedHourParameter(parameterID, list, listIndex));
    listIndex++;

    parameterID = getParameterName(calendarIndex, WP_ASTRO_TYPE);
    // Like the pair before it, astro type and fixed minute share one list index, so only the step
    // after the minute advances it.
    parameterMap.put(new ParameterMapKey(parameterID, calendarLabel), createAstroTypeParameter(parameterID, list, listIndex));

    parameterID = getParameterName(calendarIndex, WP_FIXED_MINUTE);
    parameterMap.put(new ParameterMapKey(parameterID, calendarLabel), createFixedMinuteParameter(parameterID, list, listIndex));
    listIndex++;

    parameterID = getParameterName(calendarIndex, WP_ASTRO_OFFSET);
    parameterMap.put(new ParameterMapKey(parameterID, calendarLabel), createAstroOffsetParameter(parameterID, list, listIndex));
    listIndex++;

    parameterID = getParameterName(calendarIndex, WP_TARGET_CHANNELS);
    parameterMap.put(new ParameterMapKey(parameterID, calendarLabel), createTargetChannelsParameter(parameterID, list, listIndex));
    // Target channels takes three positions, which matches its 0xffffff maximum, the largest value
    // that fits in three bytes.
    listIndex += 3;
    return listIndex;
  }

  /**
   * Weekday bitmask with no converter; default and minimum 0 (no day set), maximum 0x7f (all seven
   * WP_WEEKDAY_ bits).
   */
  private static ConfigurationParameter createWeekdayParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.INTEGER,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            null,
            list,
            listIndex,
            0,
            0,
            7,
            0,
            0,
            0x7f);
  }

  /**
   * Enum parameter converted by StringEnumToInteger over WP_CONDITION_ENUM, with FIXED as default
   * and minimum and LATEST_OF_FIXED_AND_ASTRO as maximum.
   */
  private static ConfigurationParameter createCondituionParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.ENUM,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            new StringEnumToInteger(WP_CONDITION_ENUM),
            list,
            listIndex,
            5,
            0,
            3,
            WP_CONDITION_ENUM[0],
            WP_CONDITION_ENUM[0],
            WP_CONDITION_ENUM[7]);
  }

  /**
   * Hour of the fixed time, limited to 0 through 23, with no converter.
   */
  private static ConfigurationParameter createFixedHourParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.INTEGER,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            null,
            list,
            listIndex,
            0,
            0,
            5,
            0,
            0,
            23);
  }

  /**
   * Chooses SUNRISE or SUNSET by name; SUNRISE is both the default and the minimum.
   */
  private static ConfigurationParameter createAstroTypeParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.ENUM,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            new StringEnumToInteger(WP_ASTRO_TYPE_ENUM),
            list,
            listIndex,
            6,
            0,
            1,
            WP_ASTRO_TYPE_ENUM[0],
            WP_ASTRO_TYPE_ENUM[0],
            WP_ASTRO_TYPE_ENUM[1]);
  }

  /**
   * Minute of the fixed time, limited to 0 through 59.
   */
  private static ConfigurationParameter createFixedMinuteParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.INTEGER,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            null,
            list,
            listIndex,
            0,
            0,
            6,
            0,
            0,
            59);
  }

  /**
   * Signed offset whose limits -128 and 127 are exactly the range of a signed 8-bit value, the
   * width passed to IntegerToSignedInteger.
   */
  private static ConfigurationParameter createAstroOffsetParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.INTEGER,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            new IntegerToSignedInteger(1.0, 0.0, 8),
            list,
            listIndex,
            0,
            1,
            0,
            0,
            -128,
            127);
  }

  /**
   * Integer from 0 to 0xffffff (16777215) with default 0 and no converter.
   */
  private static ConfigurationParameter createTargetChannelsParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.INTEGER,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            null,
            list,
            listIndex,
            0,
            3,
            0,
            0,
            0,
            0xffffff);
  }

  /**
   * Floating-point logical value kept as a physical integer through DoubleToInteger(200.0, 0.0),
   * accepted from 0.0 to 1.01 with default 0.0. fillBasicAstroParameter does not add it, so
   * callers place it at their own list index.
   */
  protected static ConfigurationParameter createLevelParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.FLOAT,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            new DoubleToInteger(200.0, 0.0),
            list,
            listIndex,
            0,
            1,
            0,
            0.0d,
            0.0d,
            1.01d
    );
  }

  /**
   * defaultIndex picks the default name and must lie inside TIME_BASE, or the array access throws
   * ArrayIndexOutOfBoundsException; the first and last names serve as minimum and maximum.
   */
  protected static ConfigurationParameter createTimeBase(String parameterID, int list, int listIndex, int defaultIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.ENUM,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            new StringEnumToInteger(TIME_BASE),
            list,
            listIndex,
            5,
            0,
            3,
            TIME_BASE[defaultIndex],
            TIME_BASE[0],
            TIME_BASE[TIME_BASE.length -1]
    );
  }

  /**
   * Factor from 0 to 31 with the caller's default, converted by IntegerToInteger; the default is
   * not checked against that range here.
   */
  protected static ConfigurationParameter createTimeFactor(String parameterID, int list, int listIndex, int defaultValue) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.INTEGER,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            new IntegerToInteger(),
            list,
            listIndex,
            0,
            0,
            5,
            defaultValue,
            0,
            31
    );
  }

  /**
   * Integer from 0 to 255, the range of one unsigned byte, with default 0 and no converter.
   */
  protected static ConfigurationParameter createOutputBehaviourParameter(String parameterID, int list, int listIndex) throws NoSuchTypeConverterException {
    return new ConfigurationParameter(
            parameterID,
            LogicalType.INTEGER,
            PhysicalType.INTEGER,
            new IOOperations(RW),
            null,
            list,
            listIndex,
            0,
            1,
            0,
            0,
            0,
            255
    );
  }

}
