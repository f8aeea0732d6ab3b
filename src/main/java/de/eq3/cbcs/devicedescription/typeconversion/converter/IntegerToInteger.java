package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

/**
 * Integer: raw = round(value * factor + offset), value = round((raw - offset) / factor); factor 1 and offset 0 by
 * default.
 */
public class IntegerToInteger implements ITypeConverter {

	private final double factor;
	private final double offset;

	public IntegerToInteger() {
		this(1.0, 0.0);
	}

	public IntegerToInteger(double factor, double offset) {
		this.factor = factor;
		this.offset = offset;
	}

	@Override
	public Object toLogical(long raw) {
		return (int) Math.round((raw - offset) / factor);
	}

	@Override
	public long toRaw(Object value) throws ConversionException {
		if (!(value instanceof Number)) {
			throw new ConversionException("Not a number: " + value);
		}
		return Math.round(((Number) value).doubleValue() * factor + offset);
	}
}
