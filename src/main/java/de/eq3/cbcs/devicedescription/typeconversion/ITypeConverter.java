package de.eq3.cbcs.devicedescription.typeconversion;

/**
 * Converts between the raw value a device sends or receives and the logical value of a parameter.
 */
public interface ITypeConverter {

	/**
	 * @param raw the raw (unsigned) value as read from a frame or a configuration list
	 * @return the logical value (Boolean, Integer, Long, Double or String)
	 */
	Object toLogical(long raw) throws ConversionException;

	/**
	 * @param value the logical value
	 * @return the raw value as written into a frame or a configuration list
	 */
	long toRaw(Object value) throws ConversionException;
}
