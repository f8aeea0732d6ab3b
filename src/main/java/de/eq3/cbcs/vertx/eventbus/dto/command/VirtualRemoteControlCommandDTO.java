package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;
import java.util.List;

public class VirtualRemoteControlCommandDTO implements ICommandDTO {

	public VirtualRemoteControlCommandDTO(String accessPointId, List<String> deviceIds, int channelIndex, boolean longPress, byte eventCounter, String callerId, int requestId) {
	}

	public JsonObject toJson() {
		return null;
	}
}
