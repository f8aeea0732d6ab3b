package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.Map;
import java.util.Set;

public class DeviceChannelValuesNotificationDTO extends BaseNotificationDTO {

	public DeviceChannelValuesNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendNotificationType type, Map<String, Object> values) {
	}

	public String getDeviceId() {
		return null;
	}

	public int getChannelIndex() {
		return 0;
	}

	public Object getDeviceParameter(String name) {
		return null;
	}

	public Set<String> getDeviceParameterKeys() {
		return null;
	}
}
