package de.eq3.cbcs.protocol.hmip.mac;

import java.nio.ByteBuffer;

public class MacHeader  {

	public FrameContentType getFrameContentType() {
		return null;
	}

	public ByteBuffer getRawHeaderData() {
		return null;
	}
}
