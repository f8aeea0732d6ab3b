package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

public class StringEnumToInteger implements ITypeConverter {

	public StringEnumToInteger(String[] values) {
	}

	public String[] getEnumString() {
		return null;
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
