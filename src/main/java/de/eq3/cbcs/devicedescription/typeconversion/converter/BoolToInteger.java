package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

/**
 * Boolean in bit 0 (the binary bit of the status types BINARY and BINARY_WITH_PROFILE); true is written as 1.
 */
public class BoolToInteger implements ITypeConverter {

	@Override
	public Object toLogical(long raw) {
		return (raw & 1) != 0;
	}

	@Override
	public long toRaw(Object value) throws ConversionException {
		if (!(value instanceof Boolean)) {
			throw new ConversionException("Not a boolean: " + value);
		}
		return (Boolean) value ? 1 : 0;
	}
}
