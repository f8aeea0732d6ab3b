/*
 * Lists the content types with the byte that leads every frame; getByValue maps a received byte
 * back to its constant.
 */
package de.eq3.cbcs.protocol.hmip.mac;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

/**
 * Content type of a frame, the first byte of every frame (see HomeMaticIPFrameFactory).
 */
public enum FrameContentType {

	HM_IP_APPLICATION(0x00), HM_IP_NETWORK_MANAGEMENT(0x01), HM_IP_ROUTE_MANAGEMENT(0x02), COMPRESSED_ICMP(0x03);

	private final byte value;

	FrameContentType(int value) {
		this.value = (byte) value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * For example, 0x02 gives HM_IP_ROUTE_MANAGEMENT, and any value outside 0x00 to 0x03 throws
	 * InvalidEnumValueException.
	 */
	public static FrameContentType getByValue(int value) throws InvalidEnumValueException {
		for (FrameContentType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new InvalidEnumValueException("Unknown frame content type " + value);
	}
}
