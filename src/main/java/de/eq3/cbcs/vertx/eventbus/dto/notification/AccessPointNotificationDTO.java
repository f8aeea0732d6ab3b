package de.eq3.cbcs.vertx.eventbus.dto.notification;

public class AccessPointNotificationDTO extends BaseNotificationDTO {

	public AccessPointNotificationDTO() {
	}

	public AccessPointNotificationDTO(String accessPointId, String callerId, int requestId, BackendNotificationType type) {
	}

	public String getAccessPointId() {
		return null;
	}
}
