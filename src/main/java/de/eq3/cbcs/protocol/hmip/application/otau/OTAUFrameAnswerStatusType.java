package de.eq3.cbcs.protocol.hmip.application.otau;

/**
 * Status a device reports in an UPDATE_STATUS frame (first byte of {@link OTAUStatus#getSerialData()}).
 */
public enum OTAUFrameAnswerStatusType {

	/** The device misses the DATA frame whose update id and frame address follow */
	NAK_MISSING_UPDATE_FRAME(0x01);

	private final byte value;

	OTAUFrameAnswerStatusType(int value) {
		this.value = (byte) value;
	}

	/**
	 * @return the status type of that value, <code>null</code> for an unknown one
	 */
	public static OTAUFrameAnswerStatusType getByValue(int value) {
		for (OTAUFrameAnswerStatusType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
