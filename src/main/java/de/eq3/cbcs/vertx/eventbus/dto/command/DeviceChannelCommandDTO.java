package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

public class DeviceChannelCommandDTO implements ICommandDTO {

	public DeviceChannelCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType type) {
	}

	public JsonObject toJson() {
		return null;
	}
}
