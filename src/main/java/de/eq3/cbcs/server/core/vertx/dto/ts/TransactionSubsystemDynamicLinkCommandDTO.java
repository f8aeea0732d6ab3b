package de.eq3.cbcs.server.core.vertx.dto.ts;

import io.vertx.core.json.JsonObject;

public class TransactionSubsystemDynamicLinkCommandDTO  {

	public TransactionSubsystemDynamicLinkCommandDTO(String accessPointId, String deviceId, TransactionSubsystemCommandType type, String callerId, int requestId, int channelIndex, String linkPartnerDeviceId, int linkPartnerChannelIndex) {
	}

	public JsonObject toJson() {
		return null;
	}
}
