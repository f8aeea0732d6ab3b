package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.BoolToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToInteger;

/**
 * Common part of state and configuration parameters: name, types, operations, converter and value range.
 */
public abstract class AbstractParameter {

	private final String name;
	private final LogicalType logicalType;
	private final IOOperations ioOperations;
	private final ITypeConverter typeConverter;
	private final Object defaultValue;
	private final Object minValue;
	private final Object maxValue;

	/**
	 * @param converter the converter; null selects the default one of the logical type (BOOLEAN and ACTION:
	 *            BoolToInteger, INTEGER and LONG: IntegerToInteger)
	 * @throws NoSuchTypeConverterException if converter is null and the logical type has no default converter
	 */
	protected AbstractParameter(String name, LogicalType logicalType, IOOperations operations, ITypeConverter converter,
			Object defaultValue, Object minValue, Object maxValue) throws NoSuchTypeConverterException {
		this.name = name;
		this.logicalType = logicalType;
		this.ioOperations = operations;
		this.typeConverter = converter != null ? converter : getDefaultConverter(name, logicalType);
		this.defaultValue = defaultValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	private static ITypeConverter getDefaultConverter(String name, LogicalType logicalType)
			throws NoSuchTypeConverterException {
		switch (logicalType) {
		case BOOLEAN:
		case ACTION:
			return new BoolToInteger();
		case INTEGER:
		case LONG:
			return new IntegerToInteger();
		default:
			throw new NoSuchTypeConverterException("No type converter for " + name + " of type " + logicalType);
		}
	}

	public String getName() {
		return name;
	}

	public LogicalType getLogicalType() {
		return logicalType;
	}

	public IOOperations getIoOperations() {
		return ioOperations;
	}

	public ITypeConverter getTypeConverter() {
		return typeConverter;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object getMinValue() {
		return minValue;
	}

	public Object getMaxValue() {
		return maxValue;
	}
}
