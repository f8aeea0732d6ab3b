package de.eq3.cbcs.protocol.hmip.mac;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import java.nio.ByteBuffer;

/**
 * Base of all frames: a header followed by the payload of the frame type.
 */
public abstract class MacFrame implements IHomeMaticIPFrame {

	private final MacHeader header;

	public MacFrame(MacHeader header) {
		this.header = header;
	}

	@Override
	public MacHeader getHeader() {
		return header;
	}

	@Override
	public HomeMaticIPFrameType getFrameType() {
		return header.getFrameType();
	}

	/**
	 * Reads the fields of the frame from the payload that follows the header.
	 */
	public abstract void setPayload(byte[] payload) throws InvalidEnumValueException, InvalidParameterLengthException;

	/**
	 * Writes the fields of the frame behind the header.
	 */
	protected void writePayload(ByteBuffer buffer) {
	}

	@Override
	public ByteBuffer getRawFrameData() throws InvalidParameterLengthException {
		ByteBuffer buffer = header.getRawHeaderData();
		writePayload(buffer);
		return buffer;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + header + "]";
	}
}
