package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;
import java.util.Map;

public class DeviceChannelValuesDeviantAddressCommandDTO implements ICommandDTO {

	public DeviceChannelValuesDeviantAddressCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType type, Map<String, Object> values, String deviantAddress) {
	}

	public JsonObject toJson() {
		return null;
	}

	public void putDeviceParameter(String name, Object value) {
	}

	public Map<String, Object> getValues() {
		return null;
	}
}
