package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;

/**
 * Signed integer as two's complement of the given bit width: as IntegerToInteger, with the raw value masked to the
 * bit width and sign extended when read.
 */
public class IntegerToSignedInteger extends IntegerToInteger {

	private final int bits;

	public IntegerToSignedInteger(double factor, double offset, int bits) {
		super(factor, offset);
		this.bits = bits;
	}

	@Override
	public Object toLogical(long raw) {
		return super.toLogical((raw & (1L << (bits - 1))) != 0 ? raw - (1L << bits) : raw);
	}

	@Override
	public long toRaw(Object value) throws ConversionException {
		long signed = super.toRaw(value);
		if (signed < -(1L << (bits - 1)) || signed >= 1L << (bits - 1)) {
			throw new ConversionException(value + " is out of the range of " + bits + " bits");
		}
		return signed & ((1L << bits) - 1);
	}
}
