package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

public class DeviceCommandDTO implements ICommandDTO {

	public DeviceCommandDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendCommandType type) {
	}

	public JsonObject toJson() {
		return null;
	}
}
