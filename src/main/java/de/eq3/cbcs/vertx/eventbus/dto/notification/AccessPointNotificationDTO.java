package de.eq3.cbcs.vertx.eventbus.dto.notification;

/** Notification about an access point (also the answer shape of RESPONSE_NAK, UNKNOWN_DEVICE, INVALID_CHANNEL, TRANSMISSION_PENDING). */
public class AccessPointNotificationDTO extends BaseNotificationDTO {

	public AccessPointNotificationDTO() {
	}

	public AccessPointNotificationDTO(String accessPointId, String callerId, int requestId, BackendNotificationType type) {
		super(accessPointId, callerId, requestId, type);
	}
}
