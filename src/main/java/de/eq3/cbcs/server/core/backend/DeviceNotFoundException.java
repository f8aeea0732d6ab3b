package de.eq3.cbcs.server.core.backend;

public class DeviceNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;


	public DeviceNotFoundException() {
	}
}
