package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;

public abstract class AbstractParameter  {

	public String getName() {
		return null;
	}

	public LogicalType getLogicalType() {
		return null;
	}

	public IOOperations getIoOperations() {
		return null;
	}

	public ITypeConverter getTypeConverter() {
		return null;
	}

	public Object getDefaultValue() {
		return null;
	}

	public Object getMinValue() {
		return null;
	}

	public Object getMaxValue() {
		return null;
	}
}
