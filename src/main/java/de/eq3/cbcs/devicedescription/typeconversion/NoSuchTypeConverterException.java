package de.eq3.cbcs.devicedescription.typeconversion;

/**
 * A parameter has no converter and its logical type has no default one.
 */
public class NoSuchTypeConverterException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchTypeConverterException(String message) {
		super(message);
	}
}
