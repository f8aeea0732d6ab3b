package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.Map;

/** CENTRAL_DEVICE_COMMAND: values of a channel of the central device (e.g. a key of the virtual remote control), shaped as channel values. */
public class CentralDeviceCommandNotificationDTO extends DeviceChannelValuesNotificationDTO {

	public CentralDeviceCommandNotificationDTO() {
	}

	public CentralDeviceCommandNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId,
			BackendNotificationType type, Map<String, Object> values) {
		super(accessPointId, deviceId, channelIndex, callerId, requestId, type, values);
	}
}
