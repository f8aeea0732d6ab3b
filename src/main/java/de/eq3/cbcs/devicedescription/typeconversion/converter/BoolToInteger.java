package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

public class BoolToInteger implements ITypeConverter {

	public BoolToInteger() {
	}
}
