package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;

/**
 * A configuration value of a channel (MASTER or LINK paramset) and its place in a configuration list of the device:
 * with byteSize &gt; 0 the raw value takes byteSize bytes, big endian, from listIndex on; otherwise it takes bitSize
 * bits of the byte at listIndex, starting at bitIndex (bit 0 = least significant), and the other bits of that byte
 * belong to other parameters.
 */
public class ConfigurationParameter extends AbstractParameter {

	private final int list;
	private final int listIndex;
	private final int bitIndex;
	private final int byteSize;
	private final int bitSize;

	public ConfigurationParameter(String name, LogicalType logicalType, PhysicalType physicalType, IOOperations operations,
			ITypeConverter converter, int list, int listIndex, int bitIndex, int byteSize, int bitSize, Object defaultValue,
			Object minValue, Object maxValue) throws NoSuchTypeConverterException {
		super(name, logicalType, operations, converter, defaultValue, minValue, maxValue);
		this.list = list;
		this.listIndex = listIndex;
		this.bitIndex = bitIndex;
		this.byteSize = byteSize;
		this.bitSize = bitSize;
	}

	/**
	 * Writes the value at this parameter's place into the image of its list (indexed by list index).
	 *
	 * @throws ConversionException if the converter refuses the value or its raw value does not fit the place
	 */
	public void encode(byte[] listData, Object value) throws ConversionException {
		long raw = getTypeConverter().toRaw(value);
		int bits = byteSize > 0 ? byteSize * 8 : bitSize;
		if (raw < 0 || raw >= 1L << bits) {
			throw new ConversionException(String.format("%s: %s does not fit into %d bits", getName(), value, bits));
		}
		if (byteSize > 0) {
			for (int i = byteSize - 1; i >= 0; i--, raw >>= 8) {
				listData[listIndex + i] = (byte) raw;
			}
		} else {
			int mask = ((1 << bitSize) - 1) << bitIndex;
			listData[listIndex] = (byte) ((listData[listIndex] & ~mask) | ((int) raw << bitIndex));
		}
	}

	public int getList() {
		return list;
	}

	public int getListIndex() {
		return listIndex;
	}

	public int getByteSize() {
		return byteSize;
	}
}
