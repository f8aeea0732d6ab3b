package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

public class DeviceExclusionCommandDTO implements ICommandDTO {

	public DeviceExclusionCommandDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendCommandType type, boolean sendRequest) {
	}

	public void setSendRequest(boolean sendRequest) {
	}

	public JsonObject toJson() {
		return null;
	}
}
