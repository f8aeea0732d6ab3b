package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.protocol.hmip.mac.MacFrame;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes configuration bytes of a channel, or of one of its links, on a device.
 * Payload: channel, partner address (3 bytes, 000000 for the channel's own configuration), partner channel, then
 * (list, index, value) triples; each {@link ConfigurationParameter} at its list/index/bits (ConfigurationParameter.encode).
 */
public class ConfigurationFrame extends MacFrame {

	private int channel;
	private final byte[] partnerAddress;
	private int partnerChannel;
	/** value bytes by (list << 8 | index) */
	private final Map<Integer, Byte> bytes = new TreeMap<>();

	public ConfigurationFrame(ApplicationHeader header, int channel, byte[] partnerAddress, int partnerChannel) {
		super(header);
		this.channel = channel;
		this.partnerAddress = partnerAddress;
		this.partnerChannel = partnerChannel;
	}

	/**
	 * Writes the value at the places of the parameter, keeping the other bits of a shared byte.
	 */
	public void put(ConfigurationParameter parameter, Object value) throws ConversionException {
		byte[] image = getListImage(parameter.getList());
		parameter.encode(image, value);
		for (int i = parameter.getListIndex(); i < parameter.getListIndex() + Math.max(parameter.getByteSize(), 1); i++) {
			bytes.put((parameter.getList() << 8) | i, image[i]);
		}
	}

	/**
	 * @return the bytes of the list (indexed by list index, 0 where the frame has none)
	 */
	public byte[] getListImage(int list) {
		byte[] image = new byte[256];
		bytes.forEach((key, value) -> {
			if (key >> 8 == list) {
				image[key & 0xFF] = value;
			}
		});
		return image;
	}

	@Override
	public void setPayload(byte[] payload) {
		ByteBuffer in = ByteBuffer.wrap(payload);
		channel = in.get() & 0xFF;
		in.get(partnerAddress);
		partnerChannel = in.get() & 0xFF;
		while (in.hasRemaining()) {
			bytes.put(((in.get() & 0xFF) << 8) | (in.get() & 0xFF), in.get());
		}
	}

	@Override
	protected void writePayload(ByteBuffer buffer) {
		buffer.put((byte) channel).put(partnerAddress).put((byte) partnerChannel);
		for (Map.Entry<Integer, Byte> entry : bytes.entrySet()) {
			buffer.put((byte) (entry.getKey() >> 8)).put((byte) (entry.getKey().intValue())).put(entry.getValue());
		}
	}
}
