package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.protocol.hmip.mac.MacFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Application frame whose payload is a list of (channel, data type, data) entries; the data type gives the data length.
 */
public abstract class ChannelDataFrame extends MacFrame {

	private final List<Entry> entries = new ArrayList<>();

	protected ChannelDataFrame(ApplicationHeader header) {
		super(header);
	}

	/**
	 * @return the number of data bytes of the given data type
	 */
	protected abstract int getDataLength(byte dataType) throws InvalidEnumValueException;

	public List<Entry> getEntries() {
		return entries;
	}

	/**
	 * Adds an entry holding the raw value big endian in as many bytes as the data type has.
	 */
	public void addEntry(int channel, byte dataType, long raw) throws InvalidEnumValueException {
		byte[] data = new byte[getDataLength(dataType)];
		for (int i = data.length - 1; i >= 0; i--, raw >>= 8) {
			data[i] = (byte) raw;
		}
		entries.add(new Entry(channel, dataType, data));
	}

	@Override
	public void setPayload(byte[] payload) throws InvalidEnumValueException {
		ByteBuffer in = ByteBuffer.wrap(payload);
		while (in.hasRemaining()) {
			int channel = in.get() & 0xFF;
			byte dataType = in.get();
			byte[] data = new byte[getDataLength(dataType)];
			in.get(data);
			entries.add(new Entry(channel, dataType, data));
		}
	}

	@Override
	protected void writePayload(ByteBuffer buffer) {
		for (Entry entry : entries) {
			buffer.put((byte) entry.channel).put(entry.dataType).put(entry.data);
		}
	}

	/**
	 * One (channel, data type, data) entry.
	 */
	public static class Entry {
		private final int channel;
		private final byte dataType;
		private final byte[] data;

		public Entry(int channel, byte dataType, byte[] data) {
			this.channel = channel;
			this.dataType = dataType;
			this.data = data;
		}

		public int getChannel() {
			return channel;
		}

		public byte getDataType() {
			return dataType;
		}

		/**
		 * @return the data as unsigned big endian value (its last 8 bytes)
		 */
		public long getRawValue() {
			long raw = 0;
			for (byte b : data) {
				raw = (raw << 8) | (b & 0xFF);
			}
			return raw;
		}
	}
}
