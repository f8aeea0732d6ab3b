package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import java.util.Set;

public abstract class AbstractUpdateHandler  {

	public String getHandlerId() {
		return null;
	}

	public Set<String> getDeviceIDs() {
		return null;
	}

	public ShareableHMIPAccessPoint getAccessPoint() {
		return null;
	}

	public byte getUpdateId() {
		return 0;
	}

	public FirmwareImage getFirmwareImage() {
		return null;
	}

	public void start(boolean newUpdate) {
	}

	public void abort() {
	}
}
