package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

/**
 * The direct execution data type is used for direct execution of an actor action by a sensor.
 *
 */
public enum DirectExecutionDataType {
    LOGIC				(0x00, 1),    // 0x00 - Logical
    DURATION			(0x01, 2),    // 0x01 - Duration
    TEMPERATURE_SET_POINT(0x02, 1),    // 0x02 - Temperature
    PERIOD				(0x03, 7),    // 0x03 - Period
    DIFFERENTIAL_TEMPERATURE (0x04, 1),  // 0x04 - Temperature
    UNSIGNED_INTEGER_16BIT (0x05, 2),  // 0x05 - Unsigned 16bit Integer
    ENUMERATION			   (0x06, 1),  // 0x06 - Enumeration (8bit)
    ADDRESS				   (0x07, 3),  // 0x07 - Address (24bit)
    LEVEL				   (0x08, 1),  // 0x08 - Level
    FLAG_REGISTER_24       (0x09, 3),  // 0x09 - Flag Register (24bit)
    UNSIGNED_INTEGER_8 	   (0x0a, 1),  // 0x0a - Unsigned 8bit Integer
    SIGNED_INTEGER_16      (0x0b, 2),  // 0x0b - Signed 16bit Integer
    REPETITIONS_AND_INTERVAL(0x0c, 1), // 0x0c - Repetitions and Interval
    TEXT_BLOCK             (0x0d, 20), // 0x0d - Text Block
    OUTPUT_LIST_WITH_REPETITIONS (0x0e, 13),  // 0x0e output list with repetitions (additionalOffTimes after executed list)
    ;

    private final byte value;
    private final int length;
    
    DirectExecutionDataType(int value, int length) {
        this.value = (byte)value;
        this.length = length;
    }

    /**
     * Returns the direct execution data type that matches the given data type value.
     *
     * @param value data type value
     * @return direct execution data type
     * @throws InvalidEnumValueException value does not match any data type
     */
    public static DirectExecutionDataType getByValue(int value) throws InvalidEnumValueException {
    	
        for (DirectExecutionDataType contentType : DirectExecutionDataType.values()) {
            if(contentType.getValue() == value) {
                return contentType;
            }
        }
        throw new InvalidEnumValueException("Unknown Direct Execution Data Type");
    }

    public byte getValue() {
        return this.value;
    }

    public int getLength() {
    	return this.length;
    }

}
