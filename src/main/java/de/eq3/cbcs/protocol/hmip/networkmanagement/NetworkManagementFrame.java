package de.eq3.cbcs.protocol.hmip.networkmanagement;

import de.eq3.cbcs.protocol.hmip.mac.MacFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Network or route management frame; payload: fields, each a length byte followed by the field's bytes.
 * HMIP_NM_EXCLUSION has no fields, HMIP_RM_ROUTE_RESPONSE has the router address (000000: no router).
 */
public class NetworkManagementFrame extends MacFrame {

	private final List<byte[]> fields = new ArrayList<>();

	public NetworkManagementFrame(NetworkManagementHeader header, byte[]... fields) {
		super(header);
		this.fields.addAll(Arrays.asList(fields));
	}

	@Override
	public NetworkManagementHeader getHeader() {
		return (NetworkManagementHeader) super.getHeader();
	}

	public byte[] getField(int index) {
		return fields.get(index);
	}

	@Override
	public void setPayload(byte[] payload) {
		ByteBuffer in = ByteBuffer.wrap(payload);
		while (in.hasRemaining()) {
			byte[] field = new byte[in.get() & 0xFF];
			in.get(field);
			fields.add(field);
		}
	}

	@Override
	protected void writePayload(ByteBuffer buffer) {
		for (byte[] field : fields) {
			buffer.put((byte) field.length).put(field);
		}
	}
}
