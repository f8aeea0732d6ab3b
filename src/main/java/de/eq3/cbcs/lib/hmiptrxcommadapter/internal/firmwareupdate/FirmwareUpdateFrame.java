package de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate;

import java.nio.ByteBuffer;
import java.util.EnumSet;

public class FirmwareUpdateFrame  {

	public static final int HEADER_LENGTH = 5;

	protected byte frameCount;

	protected EnumSet<UpdateFrameType> frameType;

	protected byte[] address = new byte[3];

	protected ByteBuffer payload;

	public FirmwareUpdateFrame() {
	}

	public FirmwareUpdateFrame(byte frameCount, EnumSet<UpdateFrameType> frameType, byte[] address) {
	}

	public byte[] getAddress() {
		return null;
	}
}
