package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

public class OTAUTransactionPendingUpdateDeviceEventDTO extends OTAUBaseNotificationDTO {

	public String getDeviceId() {
		return null;
	}
}
