/*
 * Keeps a compressed ICMP payload unparsed: setPayload stores the given array and writePayload
 * writes it unchanged behind the header.
 */
package de.eq3.cbcs.protocol.hmip.icmp;

import de.eq3.cbcs.protocol.hmip.mac.MacFrame;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

import java.nio.ByteBuffer;

/**
 * Compressed ICMP frame; its payload is kept as it is.
 */
public class ICMPFrame extends MacFrame {

	/**
	 * Stays empty until setPayload is called, so a new frame writes only its header.
	 */
	private byte[] payload = new byte[0];

	public ICMPFrame(MacHeader header) {
		super(header);
	}

	public byte[] getPayload() {
		return payload;
	}

	@Override
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	@Override
	protected void writePayload(ByteBuffer buffer) {
		buffer.put(payload);
	}
}
