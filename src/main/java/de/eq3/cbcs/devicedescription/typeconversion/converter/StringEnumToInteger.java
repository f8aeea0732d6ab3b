/*
 * Maps an enumeration index to its string in the given array and back; toRaw takes either a
 * string, found by a linear search, or a number used directly as the index.
 */
package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

/**
 * Enumeration: the raw value is the index of the value string; a number is taken as that index.
 */
public class StringEnumToInteger implements ITypeConverter {

	private final String[] values;

	public StringEnumToInteger(String[] values) {
		this.values = values;
	}

	public String[] getEnumString() {
		return values;
	}

	@Override
	public Object toLogical(long raw) throws ConversionException {
		if (raw < 0 || raw >= values.length) {
			throw new ConversionException("No enumeration value at index " + raw);
		}
		return values[(int) raw];
	}

	@Override
	public long toRaw(Object value) throws ConversionException {
		if (value instanceof Number) {
			// longValue truncates, so a Double 2.7 is taken as index 2.
			long index = ((Number) value).longValue();
			// Called only for its range check: an index outside 0 to length - 1 throws here before
			// being returned.
			toLogical(index);
			return index;
		}
		for (int i = 0; i < values.length; i++) {
			// If a string occurs twice, the first position wins; with no match the loop falls
			// through to the exception.
			if (values[i].equals(value)) {
				return i;
			}
		}
		throw new ConversionException("Unknown enumeration value " + value);
	}
}
