package de.eq3.cbcs.protocol.hmip.application.otau;

import java.util.Arrays;

/**
 * Content of an UPDATE_STATUS frame from a device. Payload layout (as {@link OTAUFrame} hands it over, frame type byte
 * first): [frame type] [status type] [update id &lt;&lt; 4 | frame address bits 19..16] [address bits 15..8] [address bits 7..0].
 */
public class OTAUStatus {

	private final byte[] serialData;

	public OTAUStatus(byte[] payload) {
		this.serialData = Arrays.copyOfRange(payload, 1, payload.length);
	}

	/**
	 * @return the status bytes after the frame type byte
	 */
	public byte[] getSerialData() {
		return serialData;
	}

	public OTAUFrameAnswerStatusType getStatusType() {
		return serialData.length > 0 ? OTAUFrameAnswerStatusType.getByValue(serialData[0]) : null;
	}

	/**
	 * @return the update id the status refers to (0 if the status carries none)
	 */
	public int getUpdateId() {
		return serialData.length > 1 ? (serialData[1] & 0xf0) >> 4 : 0;
	}

	/**
	 * @return the frame address of the missing frame (-1 if the status carries none)
	 */
	public int getFrameAddress() {
		if (serialData.length < 4) {
			return -1;
		}
		return ((serialData[1] & 0x0f) << 16) | ((serialData[2] & 0xff) << 8) | (serialData[3] & 0xff);
	}
}
