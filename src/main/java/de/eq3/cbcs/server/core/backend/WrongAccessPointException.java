package de.eq3.cbcs.server.core.backend;

/**
 * A device belongs to another access point.
 */
public class WrongAccessPointException extends Exception {

	private static final long serialVersionUID = 1L;
}
