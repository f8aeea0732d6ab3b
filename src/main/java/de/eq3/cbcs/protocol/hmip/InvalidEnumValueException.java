package de.eq3.cbcs.protocol.hmip;

public class InvalidEnumValueException extends Exception {

	private static final long serialVersionUID = 1L;


	public InvalidEnumValueException(String msg) {
		super(msg);
	}
}
