/*
 * Maps each frame type to the content type and one-byte code that identify it in a frame:
 * MacHeader writes both bytes, and getByCode turns a received pair back into a constant. The same
 * code appears under several content types, so a code alone does not pick out a type.
 */
package de.eq3.cbcs.protocol.hmip;

import de.eq3.cbcs.protocol.hmip.mac.FrameContentType;

/**
 * Frame types with the content type they belong to and their code in the frame (see HomeMaticIPFrameFactory).
 * The OTAU sub types share the code of HMIP_APP_OTAU; the first byte of the OTAU payload tells them apart.
 */
public enum HomeMaticIPFrameType {

	HMIP_APP_ANSWER(FrameContentType.HM_IP_APPLICATION, 0x01),
	HMIP_APP_STATUS(FrameContentType.HM_IP_APPLICATION, 0x02),
	HMIP_APP_STATUS_REQUEST(FrameContentType.HM_IP_APPLICATION, 0x03),
	HMIP_APP_COMMAND(FrameContentType.HM_IP_APPLICATION, 0x04),
	HMIP_APP_CONFIGURATION(FrameContentType.HM_IP_APPLICATION, 0x05),
	HMIP_APP_LINK_ADD(FrameContentType.HM_IP_APPLICATION, 0x06),
	HMIP_APP_LINK_REMOVE(FrameContentType.HM_IP_APPLICATION, 0x07),
	HMIP_APP_LINK_LIST_REQUEST(FrameContentType.HM_IP_APPLICATION, 0x08),
	HMIP_APP_UNCONDITIONAL_SWITCH(FrameContentType.HM_IP_APPLICATION, 0x09),
	/**
	 * getByCode scans in declaration order, so the pair (HM_IP_APPLICATION, 0x0A) always resolves
	 * to HMIP_APP_OTAU, and getByCode never returns the six OTAU sub types below.
	 */
	HMIP_APP_OTAU(FrameContentType.HM_IP_APPLICATION, 0x0A),
	HMIP_APP_OTAU_INIT(FrameContentType.HM_IP_APPLICATION, 0x0A),
	HMIP_APP_OTAU_UPDATE_DATA(FrameContentType.HM_IP_APPLICATION, 0x0A),
	HMIP_APP_OTAU_UPDATE_DO(FrameContentType.HM_IP_APPLICATION, 0x0A),
	HMIP_APP_OTAU_UPDATE_STATUS(FrameContentType.HM_IP_APPLICATION, 0x0A),
	HMIP_APP_OTAU_UPDATE_CONTINUE(FrameContentType.HM_IP_APPLICATION, 0x0A),
	HMIP_APP_OTAU_UPDATE_END(FrameContentType.HM_IP_APPLICATION, 0x0A),
	HMIP_NM_INCLUSION_REQUEST(FrameContentType.HM_IP_NETWORK_MANAGEMENT, 0x01),
	HMIP_NM_INCLUSION_ACCEPT(FrameContentType.HM_IP_NETWORK_MANAGEMENT, 0x02),
	HMIP_NM_EXCLUSION(FrameContentType.HM_IP_NETWORK_MANAGEMENT, 0x03),
	HMIP_RM_ROUTE_RESPONSE(FrameContentType.HM_IP_ROUTE_MANAGEMENT, 0x01),
	HMIP_ICMP(FrameContentType.COMPRESSED_ICMP, 0x01);

	private final FrameContentType contentType;
	private final byte code;

	HomeMaticIPFrameType(FrameContentType contentType, int code) {
		this.contentType = contentType;
		this.code = (byte) code;
	}

	public FrameContentType getContentType() {
		return contentType;
	}

	public byte getCode() {
		return code;
	}

	/**
	 * Both values must match. For example, (HM_IP_APPLICATION, 0x02) gives HMIP_APP_STATUS, while
	 * (HM_IP_NETWORK_MANAGEMENT, 0x02) gives HMIP_NM_INCLUSION_ACCEPT; a pair that matches no
	 * constant throws instead of returning null.
	 */
	public static HomeMaticIPFrameType getByCode(FrameContentType contentType, int code) throws InvalidEnumValueException {
		for (HomeMaticIPFrameType type : values()) {
			if (type.contentType == contentType && type.code == code) {
				return type;
			}
		}
		throw new InvalidEnumValueException("Unknown frame type " + code + " of " + contentType);
	}
}
