package de.eq3.cbcs.util.core;

public class InvalidParameterLengthException extends Exception {

	private static final long serialVersionUID = 1L;


	public InvalidParameterLengthException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
