package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

public class IntegerToInteger implements ITypeConverter {

	public IntegerToInteger() {
	}

	public IntegerToInteger(double factor, double offset) {
	}

	@Override
	public Object toLogical(long raw) {
		return null;
	}

	@Override
	public long toRaw(Object value) {
		return 0;
	}
}
