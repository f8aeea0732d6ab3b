package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.Map;
import java.util.Set;

public class DeviceChannelsValuesNotificationDTO extends BaseNotificationDTO {

	public DeviceChannelsValuesNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendNotificationType type, Map<String, Object> values) {
	}

	public String getDeviceId() {
		return null;
	}

	public Object getDeviceParameter(int channelIndex, String name) {
		return null;
	}

	public Set<Integer> getChannels() {
		return null;
	}

	public Set<String> getDeviceChannelParameterKeys(int channelIndex) {
		return null;
	}
}
