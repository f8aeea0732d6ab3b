package de.eq3.cbcs.server.core.backend;

/**
 * A channel has no parameter of the given name.
 */
public class ParameterNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
}
