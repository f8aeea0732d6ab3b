package de.eq3.cbcs.server.core.otau.util;

public class FirmwareImage  {

	public FirmwareVersion getVersion() {
		return null;
	}

	public byte[] getFirmwareMac() {
		return null;
	}
}
