package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;

public class ConfigurationParameter extends AbstractParameter {

	public ConfigurationParameter(String name, LogicalType logicalType, PhysicalType physicalType, IOOperations operations, ITypeConverter converter, int list, int listIndex, int bitIndex, int byteSize, int bitSize, Object defaultValue, Object minValue, Object maxValue) throws NoSuchTypeConverterException {
	}

	public int getList() {
		return 0;
	}

	public int getListIndex() {
		return 0;
	}

	public int getBitIndex() {
		return 0;
	}

	public int getByteSize() {
		return 0;
	}

	public int getBitSize() {
		return 0;
	}
}
