package de.eq3.cbcs.vertx.eventbus.dto.notification;

public class DeviceConfigurationPendingNotificationDTO extends BaseNotificationDTO {

	public DeviceConfigurationPendingNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType type, boolean configurationPending) {
	}

	public String getDeviceId() {
		return null;
	}

	public boolean getConfigurationPending() {
		return false;
	}
}
