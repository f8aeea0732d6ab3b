package de.eq3.cbcs.vertx.eventbus.dto.notification;

public class DeviceUpdateStateNotificationDTO extends BaseNotificationDTO {

	public DeviceUpdateStateNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType type, String updateState, String liveUpdateState) {
	}
}
