package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

/**
 * Status data types.
 *
 */
public enum StatusDataType {
	TEMPERATURE (0x00, 2),  // 0x00 - temperature 2 byte LSB = 0.1 °C
	TEMPERATURE_HUMIDITY (0x01, 3), // 0x01 - temperature, humidity (3 byte)
	LEVEL (0x02, 1),      // 0x02 - level (1byte)
	OPERATING_VOLTAGE (0x03, 1), // 0x03 - operating voltage (1byte) LSB = 0.1V
	HEATING_CONTROLLER_STATE (0x04, 3), // 0x04 - heating regulator state (2 specific code + 1 state code)
	VALVE_STATE (0x05, 1), // 0x05 - valve operating state (1byte)
	ERROR_CODE (0x06, 1), // 0x06 - error code(1byte)
	LEVEL_WITH_PROFILE (0x07, 2), // 0x07 - level with active profile (1byte level, 1byte profile index)
	BINARY_WITH_PROFILE (0x08, 1), // 0x08 - binary, bit0=binary, bit 1= 0:profile active, 1: profile inactive
	ENERGY_METER (0x09, 10), // 0x09 - energy counter
	BINARY_GROUP (0x0a, 4), // 0x0a - binary data of 8 master devices (2x8 bits)
	SMOKE_DETECTOR_STATE (0x0b, 1), // 0x0b - smoke detector status
	TIME_OF_OPERATION (0x0c, 2), // 0x0c - time of operation 1byte[d],7bit[h],6bit[m]
	BINARY (0x0d, 1), // 0x0d - binary, bit0=binary
	PERIOD (0x0e, 7), // 0x0e - period (7bit) 0-2=delay, 3-6=active
	ILLUMINATION (0x0f, 2), // 0x0f - illumination, 1.sensor data, 2.sensor data
	ILLUMINATION_WITH_MORE_DATA (0x10, 4), // 0x10 - illumination, 1-4: illumination sensor sequence from small to large illumination, 5-16:threshold, 12bit width, 12bit offset
	RAINFALL (0x11, 2), // 0x11 - rainfall, 0-14: values *0.1mm; 15: overflow
	WIND (0x12, 3), // 0x12 - 1byte: wind speed in m/s, 2byte data
	COUNTER_VALUE (0x13, 1), // 0x13 - counter value of hand sensor.
	SPEED (0x14, 2), // 0x14 - wind speed value (8bit) LSB=0.25m/s, 8bit: Rotation speed LSB=1rad/s
	TWO_LEVEL_WITH_PROFILE (0x15, 3), // 0x15 - stop, level 1, profile, level 2, state
	FLAG_REGISTER_24 (0x16, 3), // 0x16 - state register (24bit)
	INPUT_STATUS_BINARY_GROUP (0x17, 1), // 0x17 - Input status
	ILLUMINATION_WITH_FILTER (0x18, 8), // 0x18 - Illumination with filter. 1. sensor data, 2. filter
	LEVEL_GROUP (0x19, 8), // 0x19 - Assembly of several levels
	ENUMERATION_VALUE_8BIT (0x1a, 1), // 0x1a - 1 byte enumeration
	ENUMERATION_GROUP_8BIT (0x1b, 4), // 0x1b - 1 byte * 4 enumeration input
	DOOR_STATUS_WITH_PROFILE (0x1c, 1), // 0x1c - Char door status with log
	CURRENT (0x1d, 2), // 0x1d - Current value. (LSB= 1mA)
	VOLTAGE (0x1e, 2), // 0x1e - Voltage. LSB = 0.1V
	EXTENSION (0xff, 0),
	;

	// Masks the used data types.
	private static final int DATA_TYPE_MASK = 0xff;

	private final byte value;
	private final int length;

	StatusDataType(int value, int dataLength) {
		this.value = (byte) value;
		this.length = dataLength;
	}

	/**
	 * Returns the status data type that matches the given data type value.
	 *
	 * @param value data type value, only the lowest byte is used
	 * @return status data type
	 * @throws InvalidEnumValueException value does not match any data type
	 */
	public static StatusDataType getByValue(int value) throws InvalidEnumValueException {

		value = value & DATA_TYPE_MASK;
		for (StatusDataType contentType : StatusDataType.values()) {
			if ((contentType.getValue() & DATA_TYPE_MASK) == value) {
				return contentType;
			}
		}
		throw new InvalidEnumValueException("Unknown Status Data Type");
	}

	public byte getValue() {
		return this.value;
	}

	public int getDataLength() {
		return this.length;
	}
}
