package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;
import java.util.Map;
import java.util.Set;

public class DeviceChannelValuesCommandDTO implements ICommandDTO {

	public DeviceChannelValuesCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType type, Map<String, Object> values) {
	}

	public JsonObject toJson() {
		return null;
	}

	public void putDeviceParameter(String name, Object value) {
	}

	public Object getDeviceParameter(String name) {
		return null;
	}

	public Set<String> getDeviceParameterKeys() {
		return null;
	}

	public Map<String, Object> getValues() {
		return null;
	}

	public int getChannelIndex() {
		return 0;
	}

	public String getDeviceId() {
		return null;
	}
}
