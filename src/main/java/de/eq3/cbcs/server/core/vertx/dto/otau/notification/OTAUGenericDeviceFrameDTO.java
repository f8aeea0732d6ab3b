package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

public class OTAUGenericDeviceFrameDTO extends OTAUBaseNotificationDTO {

	public String getDeviceId() {
		return null;
	}

	public String getAccessPointId() {
		return null;
	}

	public byte[] getFrameData() {
		return null;
	}
}
