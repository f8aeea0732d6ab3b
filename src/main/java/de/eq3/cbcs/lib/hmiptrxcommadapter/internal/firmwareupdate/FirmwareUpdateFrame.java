package de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate;

import java.nio.ByteBuffer;
import java.util.EnumSet;

/**
 * A live-update frame between the radio module and a device in bootloader mode. Layout: [frame count] [type bits,
 * {@link UpdateFrameType}] [radio address, 3 bytes] [payload] ({@link #HEADER_LENGTH} header bytes).
 */
public class FirmwareUpdateFrame {

	public static final int HEADER_LENGTH = 5;

	/** Room for the largest payload a live-update frame carries */
	private static final int MAX_PAYLOAD_LENGTH = 64;

	protected byte frameCount;

	protected EnumSet<UpdateFrameType> frameType;

	protected byte[] address = new byte[3];

	protected ByteBuffer payload = ByteBuffer.allocate(MAX_PAYLOAD_LENGTH);

	public FirmwareUpdateFrame() {
	}

	public FirmwareUpdateFrame(byte frameCount, EnumSet<UpdateFrameType> frameType, byte[] address) {
		this.frameCount = frameCount;
		this.frameType = frameType;
		System.arraycopy(address, 0, this.address, 0, this.address.length);
	}

	public byte getFrameCount() {
		return frameCount;
	}

	public byte[] getAddress() {
		return address;
	}

	/**
	 * @return the frame as sent over the radio: header and the payload written so far
	 */
	public byte[] toByteArray() {
		byte[] result = new byte[HEADER_LENGTH + payload.position()];
		result[0] = frameCount;
		result[1] = UpdateFrameType.toValue(frameType);
		System.arraycopy(address, 0, result, 2, address.length);
		System.arraycopy(payload.array(), 0, result, HEADER_LENGTH, payload.position());
		return result;
	}
}
