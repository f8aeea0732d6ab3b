package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

public class OTAUTransactionPendingDoUpdateDeviceEventDTO extends OTAUBaseNotificationDTO {

	public String getDeviceId() {
		return null;
	}
}
