package de.eq3.cbcs.server.core.backend;

public class ParameterNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

}
