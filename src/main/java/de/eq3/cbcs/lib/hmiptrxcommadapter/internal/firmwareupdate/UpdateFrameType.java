package de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate;

import java.util.EnumSet;

/**
 * Type bits of a live-update frame (second header byte of a {@link FirmwareUpdateFrame}); FRAMETYPE_BC marks a broadcast.
 */
public enum UpdateFrameType {

	FRAMETYPE_INFO(0x01), FRAMETYPE_UPDATE_INIT(0x02), FRAMETYPE_BC(0x80);

	private final byte value;

	UpdateFrameType(int value) {
		this.value = (byte) value;
	}

	/**
	 * @return the type with exactly this value, <code>null</code> if none has it
	 */
	public static UpdateFrameType fromValue(byte value) {
		for (UpdateFrameType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return the type byte of a set of types (their bits or-ed)
	 */
	static byte toValue(EnumSet<UpdateFrameType> types) {
		byte result = 0;
		for (UpdateFrameType type : types) {
			result |= type.value;
		}
		return result;
	}
}
