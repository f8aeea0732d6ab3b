package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

/**
 * Boolean: raw 0 is false, any other raw value true; true is written as 1.
 */
public class BoolToInteger implements ITypeConverter {

	@Override
	public Object toLogical(long raw) {
		return raw != 0;
	}

	@Override
	public long toRaw(Object value) throws ConversionException {
		if (!(value instanceof Boolean)) {
			throw new ConversionException("Not a boolean: " + value);
		}
		return (Boolean) value ? 1 : 0;
	}
}
