package de.eq3.cbcs.server.core.backend;

/**
 * No access point is known.
 */
public class AccessPointNotFoundException extends Exception {

	/**
	 * The class adds no fields, so the fixed id suffices for serialization.
	 */
	private static final long serialVersionUID = 1L;
}
