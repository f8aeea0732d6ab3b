package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.mac.MacFrame;

import java.nio.ByteBuffer;

/**
 * Application frame addressing one channel of a device, payload: channel, partner address (3 bytes), partner value (2 bytes).
 * <ul>
 * <li>HMIP_APP_LINK_ADD / HMIP_APP_LINK_REMOVE: the link partner's address and channel</li>
 * <li>HMIP_APP_LINK_LIST_REQUEST: no partner (000000), value = index of the first link to report</li>
 * <li>HMIP_APP_STATUS_REQUEST: no partner, value 0</li>
 * <li>HMIP_APP_UNCONDITIONAL_SWITCH: no partner, value = 0x100 for a long press + the event counter</li>
 * </ul>
 */
public class ChannelFrame extends MacFrame {

	private int channel;
	private final byte[] partnerAddress;
	private int partnerValue;

	public ChannelFrame(ApplicationHeader header, int channel, byte[] partnerAddress, int partnerValue) {
		super(header);
		this.channel = channel;
		this.partnerAddress = partnerAddress;
		this.partnerValue = partnerValue;
	}

	@Override
	public void setPayload(byte[] payload) {
		ByteBuffer in = ByteBuffer.wrap(payload);
		channel = in.get() & 0xFF;
		in.get(partnerAddress);
		partnerValue = in.getShort() & 0xFFFF;
	}

	@Override
	protected void writePayload(ByteBuffer buffer) {
		buffer.put((byte) channel).put(partnerAddress).putShort((short) partnerValue);
	}
}
