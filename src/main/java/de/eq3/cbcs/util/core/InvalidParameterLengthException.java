package de.eq3.cbcs.util.core;

/**
 * Data too short or too long for what is read from it or written into it.
 */
public class InvalidParameterLengthException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterLengthException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
