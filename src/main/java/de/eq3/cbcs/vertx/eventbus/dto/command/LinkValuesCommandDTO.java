package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;
import java.util.Map;

public class LinkValuesCommandDTO implements ICommandDTO {

	public LinkValuesCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType type, String linkPartnerDeviceId, int linkPartnerChannelIndex, Map<String, Object> values) {
	}

	public JsonObject toJson() {
		return null;
	}
}
