package de.eq3.cbcs.devicedescription.typeconversion;

public class NoSuchTypeConverterException extends Exception {

	private static final long serialVersionUID = 1L;

}
