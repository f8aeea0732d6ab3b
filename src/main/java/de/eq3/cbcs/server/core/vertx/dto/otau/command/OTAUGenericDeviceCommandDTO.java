package de.eq3.cbcs.server.core.vertx.dto.otau.command;

public class OTAUGenericDeviceCommandDTO extends OTAUBaseCommandDTO {

	public String getDeviceId() {
		return null;
	}

	public String getAccessPointId() {
		return null;
	}

	public String getCallerId() {
		return null;
	}

	public int getRequestId() {
		return 0;
	}
}
