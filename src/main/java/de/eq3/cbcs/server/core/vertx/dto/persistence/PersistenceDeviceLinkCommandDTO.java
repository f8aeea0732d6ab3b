package de.eq3.cbcs.server.core.vertx.dto.persistence;

import io.vertx.core.json.JsonObject;

public class PersistenceDeviceLinkCommandDTO  {

	public PersistenceDeviceLinkCommandDTO(PersistenceCommandType type, String deviceId, int channelIndex, String linkPartnerDeviceId, int linkPartnerChannelIndex) {
	}

	public JsonObject toJson() {
		return null;
	}
}
