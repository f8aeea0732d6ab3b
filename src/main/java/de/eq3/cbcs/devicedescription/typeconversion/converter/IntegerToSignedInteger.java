package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

/**
 * Signed integer as two's complement of the given bit width: raw = (round(value * factor + offset)) masked to the bit
 * width, value = round((sign extended raw - offset) / factor).
 */
public class IntegerToSignedInteger implements ITypeConverter {

	private final double factor;
	private final double offset;
	private final int bits;

	public IntegerToSignedInteger(double factor, double offset, int bits) {
		this.factor = factor;
		this.offset = offset;
		this.bits = bits;
	}

	@Override
	public Object toLogical(long raw) {
		long signed = (raw & (1L << (bits - 1))) != 0 ? raw - (1L << bits) : raw;
		return (int) Math.round((signed - offset) / factor);
	}

	@Override
	public long toRaw(Object value) throws ConversionException {
		if (!(value instanceof Number)) {
			throw new ConversionException("Not a number: " + value);
		}
		long signed = Math.round(((Number) value).doubleValue() * factor + offset);
		if (signed < -(1L << (bits - 1)) || signed >= 1L << (bits - 1)) {
			throw new ConversionException(value + " is out of the range of " + bits + " bits");
		}
		return signed & ((1L << bits) - 1);
	}
}
