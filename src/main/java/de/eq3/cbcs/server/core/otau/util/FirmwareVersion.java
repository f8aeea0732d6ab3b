package de.eq3.cbcs.server.core.otau.util;

public class FirmwareVersion  {

	public int getVersionAsInt() {
		return 0;
	}
}
