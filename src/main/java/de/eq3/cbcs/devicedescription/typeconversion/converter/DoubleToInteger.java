/*
 * Converts between a raw integer and a logical double through a linear scale: toRaw scales, shifts
 * and rounds any Number, and toLogical undoes the shift and the scale without rounding.
 */
package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

/**
 * Double: raw = round(value * factor + offset), value = (raw - offset) / factor.
 */
public class DoubleToInteger implements ITypeConverter {

	private final double factor;
	private final double offset;

	public DoubleToInteger(double factor, double offset) {
		this.factor = factor;
		this.offset = offset;
	}

	@Override
	public Object toLogical(long raw) {
		return (raw - offset) / factor;
	}

	@Override
	public long toRaw(Object value) throws ConversionException {
		if (!(value instanceof Number)) {
			throw new ConversionException("Not a number: " + value);
		}
		// Example: with factor 2 and offset 1, the value 3.4 gives round(7.8) = 8, and
		// toLogical(8) then gives 3.5.
		return Math.round(((Number) value).doubleValue() * factor + offset);
	}
}
