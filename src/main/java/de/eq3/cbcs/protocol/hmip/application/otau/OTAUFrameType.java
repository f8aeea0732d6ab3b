package de.eq3.cbcs.protocol.hmip.application.otau;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

/**
 * Type of an OTAU frame: the low nibble of the first payload byte of an {@link OTAUFrame} (bit 0x10 is the pause flag).
 */
public enum OTAUFrameType {

	UPDATE_INIT(0x01), UPDATE_DATA(0x02), UPDATE_DO(0x03), UPDATE_STATUS(0x04), UPDATE_CONTINUE(0x05), UPDATE_END(0x06);

	private final byte value;

	OTAUFrameType(int value) {
		this.value = (byte) value;
	}

	public static OTAUFrameType getByValue(int value) throws InvalidEnumValueException {
		for (OTAUFrameType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new InvalidEnumValueException("Unknown OTAU frame type " + value);
	}

	public byte getValue() {
		return value;
	}
}
