package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

public class LinkCommandDTO implements ICommandDTO {

	public LinkCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType type, String linkPartnerDeviceId, int linkPartnerChannelIndex) {
	}

	public JsonObject toJson() {
		return null;
	}
}
