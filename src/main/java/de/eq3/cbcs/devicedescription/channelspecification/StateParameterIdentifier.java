package de.eq3.cbcs.devicedescription.channelspecification;

/**
 * The Interface StateParameterIdentifier. Lists all possible identifiers for State Parameters used in Value Features.
 */
public interface StateParameterIdentifier {

  /** Indicate that an install test has been performed for this device. */
  public static final String INSTALL_TEST = "INSTALL_TEST";

  /** Indicates the duty cycle state of the device. */
  public static final String DUTY_CYCLE = "DUTY_CYCLE";

  /** Indicates that battery state is low. */
  public static final String LOW_BAT = "LOW_BAT";

  /** Indicates signal strength reported by the remote device. */
  public static final String RSSI_DEVICE = "RSSI_DEVICE";

  /** Indicates signal strength of remote device. */
  public static final String RSSI_PEER = "RSSI_PEER";

  /** Indicates a parameter that is symantical equal to a switch on/off status. */
  public static final String STATE = "STATE";

  /** Indicates a parameter that is symantical equal to a float drive level (0.0 - 1.0). */
  public static final String LEVEL = "LEVEL";

  /** Indicates a parameter that is symantical equal to a float drive level (0.0 - 1.0). */
  public static final String LEVEL_2 = "LEVEL_2";

  /** Indicates time to reach target values in seconds. */
  public static final String RAMP_TIME = "RAMP_TIME";

  /** Indicates time to stay in target value before returning to old value in seconds. */
  public static final String ON_TIME = "ON_TIME";

  /** Status parameter to specify stop drive commands */
  public static final String STOP = "STOP";

  /** Generated event for a button press */
  public static final String PRESS_SHORT = "PRESS_SHORT";

  /** Generated event for a button press */
  public static final String PRESS_LONG = "PRESS_LONG";

  /** Indicates the actual temperature. */
  public static final String ACTUAL_TEMPERATURE = "ACTUAL_TEMPERATURE";

  /** Indicates the actual humidity. */
  public static final String HUMIDITY = "HUMIDITY";

  /** Indicates the actual operation voltage */
  public static final String OPERATING_VOLTAGE = "OPERATING_VOLTAGE";

  /** Indicates the set point temperature of the internal automatic of a Climate Device. */
  public static final String SET_POINT_TEMPERATURE = "SET_POINT_TEMPERATURE";

  /** Indicates the actual mode of the internal climate automatic. */
  public static final String SET_POINT_MODE = "SET_POINT_MODE";

  /** Indicates the active profile. */
  public static final String ACTIVE_PROFILE = "ACTIVE_PROFILE";

  /** Indicates a duration value. */
  public static final String DURATION_VALUE = "DURATION_VALUE";

  /** Indicates the unit of the special duration value parameter. */
  public static final String DURATION_UNIT = "DURATION_UNIT";

  /** Indicates a ramp time value. */
  public static final String RAMP_TIME_VALUE = "RAMP_TIME_VALUE";

  /** Indicates a ramp time unit */
  public static final String RAMP_TIME_UNIT = "RAMP_TIME_UNIT";

  /** Indicates if frost protection is enabled. */
  public static final String FROST_PROTECTION = "FROST_PROTECTION";

  /** Indicates if the window is open. */
  public static final String WINDOW_STATE = "WINDOW_STATE";

  /** Indicates if boost mode is enabled. */
  public static final String BOOST_MODE = "BOOST_MODE";

  /** Indicates the remaining boost time. */
  public static final String BOOST_TIME = "BOOST_TIME";

  /** Indicates the quick veto time. */
  public static final String QUICK_VETO_TIME = "QUICK_VETO_TIME";

  /** Indicates that a switch point has occured. */
  public static final String SWITCH_POINT_OCCURED = "SWITCH_POINT_OCCURED";

  /** Indicates if the internal climate scheduling ist in party mode. */
  public static final String PARTY_MODE = "PARTY_MODE";

  /** Indicates the internal set point temperature for party mode. */
  public static final String PARTY_SET_POINT_TEMPERATURE = "PARTY_SET_POINT_TEMPERATURE";

  /** Indicates start of party mode mode. */
  public static final String PARTY_TIME_START = "PARTY_TIME_START";

  /** Indicates end of party mode mode. */
  public static final String PARTY_TIME_END = "PARTY_TIME_END";

  /** Climate parameter indicating opening state of the valve. */
  public static final String VALVE_STATE = "VALVE_STATE";

  /** Climate parameter indicating the valve adaption. */
  public static final String VALVE_ADAPTION = "VALVE_ADAPTION";

  /** Signaling the control Mode of a Climate Channel. */
  public static final String CONTROL_MODE = "CONTROL_MODE";

  /** Signaling the temperature difference to the set point temperature. */
  public static final String CONTROL_DIFFERENTIAL_TEMPERATURE = "CONTROL_DIFFERENTIAL_TEMPERATURE";

  /** Turns to true, if a change of settings had been send to defice etc. and it does not ack yet. */
  public static final String CONFIG_PENDING = "CONFIG_PENDING";

  /** Shows wether the device is unreachable (= true) or not. */
  public static final String UNREACH = "UNREACH";

  /** Error Code from the remote device. */
  public static final String ERROR_CODE = "ERROR_CODE";

  /** Indicates error overheat / device too hot. */
  public static final String ERROR_OVERHEAT = "ERROR_OVERHEAT";

  /** Indicates error overload / device/jammed, etc. */
  public static final String ERROR_OVERLOAD = "ERROR_OVERLOAD";

  /** Indicates error update / the device has to be updated. */
  public static final String ERROR_UPDATE = "ERROR_UPDATE";

  /** Indicates a wind north error. */
  public static final String ERROR_WIND_NORTH = "ERROR_WIND_NORTH";

  /** Indicates a wind sensor communication error. */
  public static final String ERROR_WIND_COMMUNICATION = "ERROR_WIND_COMMUNICATION";

  /** Indicates an undervoltage error. */
  public static final String ERROR_UNDERVOLTAGE = "ERROR_UNDERVOLTAGE";

  /** Indicates a non flat positioning error. */
  public static final String ERROR_NON_FLAT_POSITIONING = "ERROR_NON_FLAT_POSITIONING";

  /** Indicates an error with the coprocessor. */
  public static final String ERROR_COPROCESSOR = "ERROR_COPROCESSOR";

  /** Indicates that a restart is needed. */
  public static final String ERROR_RESTART_NEEDED = "ERROR_RESTART_NEEDED";

  /** Indicates a power short circuit on bus 1. */
  public static final String ERROR_POWER_SHORT_CIRCUIT_BUS_1 = "ERROR_POWER_SHORT_CIRCUIT_BUS_1";

  /** Indicates a power short circuit on bus 2. */
  public static final String ERROR_POWER_SHORT_CIRCUIT_BUS_2 = "ERROR_POWER_SHORT_CIRCUIT_BUS_2";

  /** Indicates a short circuit of the data line on bus 1. */
  public static final String ERROR_SHORT_CIRCUIT_DATA_LINE_BUS_1 = "ERROR_SHORT_CIRCUIT_DATA_LINE_BUS_1";

  /** Indicates a short circuit of the data line on bus 2. */
  public static final String ERROR_SHORT_CIRCUIT_DATA_LINE_BUS_2 = "ERROR_SHORT_CIRCUIT_DATA_LINE_BUS_2";

  /** Indicates that the bus configuration differs. */
  public static final String ERROR_BUS_CONFIG_MISMATCH = "ERROR_BUS_CONFIG_MISMATCH";

  /** Error Code status from the remote device. */
  public static final String ERROR_CODE_STATUS = "ERROR_CODE_STATUS";

  /** Indicates if a file play is still running on the remote device. */
  public static final String STATUS_FLAG_PLAYING_FILE_ACTIVE = "STATUS_FLAG_PLAYING_FILE_ACTIVE";

  /** Indicates if a playlist is still running on the remote device. */
  public static final String STATUS_FLAG_PLAYLIST_ACTIVE = "STATUS_FLAG_PLAYLIST_ACTIVE";

  /** Generic status flag: Indicates if an error has occured on the remote device. */
  public static final String STATUS_FLAG_ERROR = "STATUS_FLAG_ERROR";

  /** Generic status flag: Indicates if battery level is low on the remote device. */
  public static final String STATUS_FLAG_LOW_BAT = "STATUS_FLAG_LOW_BAT";

  /** Indicates that a sabotage of remote device has been perfomed. */
  public static final String SABOTAGE = "SABOTAGE";

  /** Indicates total device time of operation. */
  public static final String TIME_OF_OPERATION = "TIME_OF_OPERATION";

  /** Indicates result of the last smoke detector test. */
  public static final String SMOKE_DETECTOR_TEST_RESULT = "SMOKE_DETECTOR_TEST_RESULT";

  /** Indicates smoke detector alarm status. */
  public static final String SMOKE_DETECTOR_ALARM_STATUS = "SMOKE_DETECTOR_ALARM_STATUS";

  /** Indicates a smoke detector event. */
  public static final String SMOKE_DETECTOR_EVENT = "SMOKE_DETECTOR_EVENT";

  /** Smoke detector command. */
  public static final String SMOKE_DETECTOR_COMMAND = "SMOKE_DETECTOR_COMMAND";

  /** Indicates the process state. */
  public static final String PROCESS = "PROCESS";

  /** Indicates the activity state meaning stop/up/down of blind like devices. */
  public static final String ACTIVITY_STATE = "ACTIVITY_STATE";

  /** Indicates the section number. */
  public static final String SECTION = "SECTION";

  /** True if total energy counter is overflown. */
  public static final String ENERGY_COUNTER_OVERFLOW = "ENERGY_COUNTER_OVERFLOW";

  /** Indicates the total agregated energy consumtion. */
  public static final String ENERGY_COUNTER = "ENERGY_COUNTER";

  /** Indicates the actual power consumpation. */
  public static final String POWER = "POWER";

  /** Indicates the actual current. */
  public static final String CURRENT = "CURRENT";

  /** Indicates the actual voltage. */
  public static final String VOLTAGE = "VOLTAGE";

  /** Indicates the frequency. */
  public static final String FREQUENCY = "FREQUENCY";

  /** Indicates motion on the remote device as last action. */
  public static final String MOTION = "MOTION";

  /** Indicates that the motion detection is active. */
  public static final String MOTION_DETECTION_ACTIVE = "MOTION_DETECTION_ACTIVE";

  /** Indicates that the motion detected state should reset. */
  public static final String RESET_MOTION = "RESET_MOTION";

  /** Indicates the illumination. */
  public static final String ILLUMINATION = "ILLUMINATION";

  /** Indicates the selected acoustic alarm. */
  public static final String ACOUSTIC_ALARM_SELECTION = "ACOUSTIC_ALARM_SELECTION";

  /** Indicates the selected optical alarm. */
  public static final String OPTICAL_ALARM_SELECTION = "OPTICAL_ALARM_SELECTION";

  /** Indicates if Zone 1 is active. */
  public static final String ZONE_1_ACTIVE = "ZONE_1_ACTIVE";

  /** Indicates if Zone 2 is active. */
  public static final String ZONE_2_ACTIVE = "ZONE_2_ACTIVE";

  /** Indicates if Zone 3 is active. */
  public static final String ZONE_3_ACTIVE = "ZONE_3_ACTIVE";

  /** Indicates if Zone 4 is active. */
  public static final String ZONE_4_ACTIVE = "ZONE_4_ACTIVE";

  /** Indicates if Zone 5 is active. */
  public static final String ZONE_5_ACTIVE = "ZONE_5_ACTIVE";

  /** Indicates if Zone 6 is active. */
  public static final String ZONE_6_ACTIVE = "ZONE_6_ACTIVE";

  /** Indicates if Zone 7 is active. */
  public static final String ZONE_7_ACTIVE = "ZONE_7_ACTIVE";

  /** Indicates if an alarm in Zone 1 has happened. */
  public static final String ZONE_1_ALARM = "ZONE_1_ALARM";

  /** Indicates if an alarm in Zone 2 has happened. */
  public static final String ZONE_2_ALARM = "ZONE_2_ALARM";

  /** Indicates if an alarm in Zone 3 has happened. */
  public static final String ZONE_3_ALARM = "ZONE_3_ALARM";

  /** Indicates if an alarm in Zone 4 has happened. */
  public static final String ZONE_4_ALARM = "ZONE_4_ALARM";

  /** Indicates if an alarm in Zone 5 has happened. */
  public static final String ZONE_5_ALARM = "ZONE_5_ALARM";

  /** Indicates if an alarm in Zone 6 has happened. */
  public static final String ZONE_6_ALARM = "ZONE_6_ALARM";

  /** Indicates if an alarm in Zone 7 has happened. */
  public static final String ZONE_7_ALARM = "ZONE_7_ALARM";

  /** Indicates if the acoustic alarm is active. */
  public static final String ACOUSTIC_ALARM_ACTIVE = "ACOUSTIC_ALARM_ACTIVE";

  /** Indicates if the optical alarm is active. */
  public static final String OPTICAL_ALARM_ACTIVE = "OPTICAL_ALARM_ACTIVE";

  /** Indicates a change over. */
  public static final String CHANGE_OVER = "CHANGE_OVER";

  /** Indicates that the limit temperature of a thermostat has been reached. */
  public static final String TEMPERATURE_LIMITER = "TEMPERATURE_LIMITER";

  /** Indicates the external clock state. */
  public static final String EXTERNAL_CLOCK = "EXTERNAL_CLOCK";

  /** Indicates the a configured humidity limit of a climate sensor device has been reached. */
  public static final String HUMIDITY_LIMITER = "HUMIDITY_LIMITER";

  /** Indicates the tactile switch state. */
  public static final String TACTILE_SWITCH = "TACTILE_SWITCH";

  /** Indicates that a humidity alarm is active. */
  public static final String HUMIDITY_ALARM = "HUMIDITY_ALARM";

  /** Indicates heating or cooling mode. */
  public static final String HEATING_COOLING = "HEATING_COOLING";

  /** Indicates that no date/time is known. */
  public static final String DATE_TIME_UNKNOWN = "DATE_TIME_UNKNOWN";

  /** Indicates a dew point alarm. */
  public static final String DEW_POINT_ALARM = "DEW_POINT_ALARM";

  /** Indicates that the device is in emergency operation. */
  public static final String EMERGENCY_OPERATION = "EMERGENCY_OPERATION";

  /** Indicates a sensor error. */
  public static final String SENSOR_ERROR = "SENSOR_ERROR";

  /** Indicates that the temperature is out of range. */
  public static final String TEMPERATURE_OUT_OF_RANGE = "TEMPERATURE_OUT_OF_RANGE";

  /** Presence: Indicates if a presence has been detected. */
  public static final String PRESENCE_DETECTION_STATE = "PRESENCE_DETECTION_STATE";

  /** Presence: Indicates that the presence detection has been activated. */
  public static final String PRESENCE_DETECTION_ACTIVE = "PRESENCE_DETECTION_ACTIVE";

  /** Presence: Indicates that the presence state should reset. */
  public static final String RESET_PRESENCE = "RESET_PRESENCE";

  /** Presence: Indicates the momentary illumination value. */
  public static final String CURRENT_ILLUMINATION = "CURRENT_ILLUMINATION";

  /** Presence: Indicates the average illumination value. */
  public static final String AVERAGE_ILLUMINATION = "AVERAGE_ILLUMINATION";

  /** Presence: Indicates the lowest illumination value. */
  public static final String LOWEST_ILLUMINATION = "LOWEST_ILLUMINATION";

  /** Presence: Indicates the highest illumination value. */
  public static final String HIGHEST_ILLUMINATION = "HIGHEST_ILLUMINATION";

  /** Indicates the overflow state of the passage counter. */
  public static final String PASSAGE_COUNTER_OVERFLOW = "PASSAGE_COUNTER_OVERFLOW";

  /** Indicates the passage counter value. */
  public static final String PASSAGE_COUNTER_VALUE = "PASSAGE_COUNTER_VALUE";

  /** Indicates the current passage direction. */
  public static final String CURRENT_PASSAGE_DIRECTION = "CURRENT_PASSAGE_DIRECTION";

  /** Indicates the last passage direction. */
  public static final String LAST_PASSAGE_DIRECTION = "LAST_PASSAGE_DIRECTION";

  /** Indicates the passage speed. */
  public static final String PASSAGE_SPEED = "PASSAGE_SPEED";

  /** Indicates a self calibration. */
  public static final String SELF_CALIBRATION = "SELF_CALIBRATION";

  /** Indicates the result of the self calibration. */
  public static final String SELF_CALIBRATION_RESULT = "SELF_CALIBRATION_RESULT";

  /** Week program target channel lock value. */
  public static final String WEEK_PROGRAM_TARGET_CHANNEL_LOCK = "WEEK_PROGRAM_TARGET_CHANNEL_LOCK";

  /** Week program target channel locks value. */
  public static final String WEEK_PROGRAM_TARGET_CHANNEL_LOCKS = "WEEK_PROGRAM_TARGET_CHANNEL_LOCKS";

  /** Week program channel locks value. */
  public static final String WEEK_PROGRAM_CHANNEL_LOCKS = "WEEK_PROGRAM_CHANNEL_LOCKS";

  /** Weather: The actual wind speed from weather station. */
  public static final String WIND_SPEED = "WIND_SPEED";

  /** Weather: The actual wind direction from weather station. */
  public static final String WIND_DIR = "WIND_DIR";

  /** Weather: Indicates a overrun of a preset wind speed threshold. */
  public static final String WIND_THRESHOLD_OVERRUN = "WIND_THRESHOLD_OVERRUN";

  /** Weather: The wind direction range. */
  public static final String WIND_DIR_RANGE = "WIND_DIR_RANGE";

  /** Weather: Indicates that it is raining. */
  public static final String RAINING = "RAINING";

  /** Weather: Indicates the rain level. */
  public static final String RAIN_COUNTER = "RAIN_COUNTER";

  /** Weather: Indicates the overflow state of the rain counter. */
  public static final String RAIN_COUNTER_OVERFLOW = "RAIN_COUNTER_OVERFLOW";

  /** Weather: Indicates a overrun of a preset sunshine threshold. */
  public static final String SUNSHINE_THRESHOLD_OVERRUN = "SUNSHINE_THRESHOLD_OVERRUN";

  /** Weather: Indicates the sunshine duration. */
  public static final String SUNSHINEDURATION = "SUNSHINEDURATION";

  /** Weather: Indicates the overflow state of the sunshine duration. */
  public static final String SUNSHINEDURATION_OVERFLOW = "SUNSHINEDURATION_OVERFLOW";

  /** Indicates that the power mains failed. */
  public static final String POWER_MAINS_FAILURE = "POWER_MAINS_FAILURE";

  /** Water detector: Indicates that moisture has been detected. */
  public static final String MOISTURE_DETECTED = "MOISTURE_DETECTED";

  /** Water detector: Indicates that the sensored water, fluid is over/under a certain level. */
  public static final String WATERLEVEL_DETECTED = "WATERLEVEL_DETECTED";

  /** Water detector: Indicates the actual alarm state of the sensor. */
  public static final String ALARMSTATE = "ALARMSTATE";

  /** Indicates the color. */
  public static final String COLOR = "COLOR";

  /** The level status. */
  public static final String LEVEL_STATUS = "LEVEL_STATUS";

  /** The level 2 status. */
  public static final String LEVEL_2_STATUS = "LEVEL_2_STATUS";

  /** The frequency status. */
  public static final String FREQUENCY_STATUS = "FREQUENCY_STATUS";

  /** The actual temperature status. */
  public static final String ACTUAL_TEMPERATURE_STATUS = "ACTUAL_TEMPERATURE_STATUS";

  /** The humidity status. */
  public static final String HUMIDITY_STATUS = "HUMIDITY_STATUS";

  /** The operating voltage status. */
  public static final String OPERATING_VOLTAGE_STATUS = "OPERATING_VOLTAGE_STATUS";

  /** The time of operation status. */
  public static final String TIME_OF_OPERATION_STATUS = "TIME_OF_OPERATION_STATUS";

  /** The illumination status. */
  public static final String ILLUMINATION_STATUS = "ILLUMINATION_STATUS";

  public static final String CURRENT_ILLUMINATION_STATUS = "CURRENT_ILLUMINATION_STATUS";

  public static final String LOWEST_ILLUMINATION_STATUS = "LOWEST_ILLUMINATION_STATUS";

  public static final String HIGHEST_ILLUMINATION_STATUS = "HIGHEST_ILLUMINATION_STATUS";

  public static final String AVERAGE_ILLUMINATION_STATUS = "AVERAGE_ILLUMINATION_STATUS";

  /** The wind dir range status. */
  public static final String WIND_DIR_RANGE_STATUS = "WIND_DIR_RANGE_STATUS";

  /** The wind speed status. */
  public static final String WIND_SPEED_STATUS = "WIND_SPEED_STATUS";

  /** The passage speed status. */
  public static final String PASSAGE_SPEED_STATUS = "PASSAGE_SPEED_STATUS";

  /** The power status. */
  public static final String POWER_STATUS = "POWER_STATUS";

  /** The current status. */
  public static final String CURRENT_STATUS = "CURRENT_STATUS";

  /** The voltage status. */
  public static final String VOLTAGE_STATUS = "VOLTAGE_STATUS";

  /** The section status. */
  public static final String SECTION_STATUS = "SECTION_STATUS";

  /** The rain counter status */
  public static final String RAIN_COUNTER_STATUS = "RAIN_COUNTER_STATUS";

  /** The wind direction status */
  public static final String WIND_DIR_STATUS = "WIND_DIR_STATUS";

  /** The color status */
  public static final String COLOR_STATUS = "COLOR_STATUS";

  public static final String IDENTIFICATION_MODE_LCD_BACKLIGHT = "IDENTIFICATION_MODE_LCD_BACKLIGHT";

  public static final String IDENTIFICATION_MODE_KEY_VISUAL = "IDENTIFICATION_MODE_KEY_VISUAL";

  public static final String IDENTIFY_TARGET_LEVEL = "IDENTIFY_TARGET_LEVEL";

  public static final String IDENTIFY_DURATION = "IDENTIFY_DURATION";

  public static final String DOOR_STATE = "DOOR_STATE";

  public static final String DOOR_COMMAND = "DOOR_COMMAND";

  public static final String REPETITIONS = "REPETITIONS";

  public static final String OUTPUT_SELECT_SIZE = "OUTPUT_SELECT_SIZE";

  public static final String SOUNDFILE = "SOUNDFILE";

  /** Prefix of the sound file list identifiers. */
  public static final String SOUNDFILE_LIST_PREFIX = "SOUNDFILE_LIST_";

  /** Prefix of the on time list identifiers. */
  public static final String ON_TIME_LIST_PREFIX = "ON_TIME_LIST_";

  /** Prefix of the color list identifiers. */
  public static final String COLOR_LIST_PREFIX = "COLOR_LIST_";

}
