package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.mac.MacFrame;

import java.nio.ByteBuffer;

/**
 * A device's answer to a frame that requested one; payload: 0x00 = ACK, 0x01 = NAK.
 */
public class AnswerFrame extends MacFrame {

	private boolean ack;

	public AnswerFrame(ApplicationHeader header, boolean ack) {
		super(header);
		this.ack = ack;
	}

	public boolean isAck() {
		return ack;
	}

	@Override
	public void setPayload(byte[] payload) {
		ack = payload[0] == 0;
	}

	@Override
	protected void writePayload(ByteBuffer buffer) {
		buffer.put((byte) (ack ? 0 : 1));
	}
}
