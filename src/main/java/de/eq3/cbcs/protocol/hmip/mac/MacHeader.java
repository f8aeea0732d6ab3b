package de.eq3.cbcs.protocol.hmip.mac;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;

import java.nio.ByteBuffer;

/**
 * The header every frame starts with: content type, flags, MAC source and destination, frame type
 * (byte layout: see HomeMaticIPFrameFactory).
 */
public class MacHeader {

	/** Flag: the addressed device shall answer the frame (ANSWER frame) */
	public static final int FLAG_ANSWER_REQUESTED = 0x01;
	/** Flag: a status frame that acknowledges the last frame of the receiver */
	public static final int FLAG_PIGGYBACK_ACK = 0x02;
	/** Flag: the frame is to be authenticated */
	public static final int FLAG_SECURED = 0x04;

	/** Size of the buffer a frame is written into */
	private static final int MAX_FRAME_SIZE = 256;

	private final HomeMaticIPFrameType frameType;
	private final int flags;
	private final byte[] source;
	private byte[] destination;

	public MacHeader(HomeMaticIPFrameType frameType, int flags, byte[] source, byte[] destination) {
		this.frameType = frameType;
		this.flags = flags;
		this.source = source;
		this.destination = destination;
	}

	public FrameContentType getFrameContentType() {
		return frameType.getContentType();
	}

	public HomeMaticIPFrameType getFrameType() {
		return frameType;
	}

	public boolean isFlagSet(int flag) {
		return (flags & flag) != 0;
	}

	public byte[] getSource() {
		return source;
	}

	public byte[] getDestination() {
		return destination;
	}

	public void setDestination(byte[] destination) {
		this.destination = destination;
	}

	/**
	 * @return a buffer holding the header, positioned behind it, with room for the payload
	 */
	public ByteBuffer getRawHeaderData() {
		ByteBuffer buffer = ByteBuffer.allocate(MAX_FRAME_SIZE);
		buffer.put(getFrameContentType().getValue()).put((byte) flags).put(source).put(destination).put(frameType.getCode());
		return buffer;
	}
}
