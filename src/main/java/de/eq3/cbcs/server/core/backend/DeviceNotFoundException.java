package de.eq3.cbcs.server.core.backend;

/**
 * A device (or channel, or link partner) is not known.
 */
public class DeviceNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
}
