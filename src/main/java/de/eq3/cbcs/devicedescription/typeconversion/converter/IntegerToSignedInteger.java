package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

public class IntegerToSignedInteger implements ITypeConverter {

	public IntegerToSignedInteger(double factor, double offset, int bits) {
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
