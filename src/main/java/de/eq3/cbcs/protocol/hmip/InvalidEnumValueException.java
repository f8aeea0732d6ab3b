package de.eq3.cbcs.protocol.hmip;

/**
 * A frame holds a value that no constant of the expected enum has.
 */
public class InvalidEnumValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidEnumValueException(String msg) {
		super(msg);
	}
}
