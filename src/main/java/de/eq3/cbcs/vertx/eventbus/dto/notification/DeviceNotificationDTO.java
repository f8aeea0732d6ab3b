package de.eq3.cbcs.vertx.eventbus.dto.notification;

public class DeviceNotificationDTO extends BaseNotificationDTO {

	public DeviceNotificationDTO() {
	}

	public DeviceNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType type) {
	}

	public String getDeviceId() {
		return null;
	}
}
