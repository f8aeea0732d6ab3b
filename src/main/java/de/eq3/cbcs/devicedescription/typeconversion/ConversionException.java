package de.eq3.cbcs.devicedescription.typeconversion;

/**
 * A value cannot be converted between its logical and its raw form.
 */
public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}
}
