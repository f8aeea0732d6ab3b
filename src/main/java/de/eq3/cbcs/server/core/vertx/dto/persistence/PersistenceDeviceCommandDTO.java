package de.eq3.cbcs.server.core.vertx.dto.persistence;

import io.vertx.core.json.JsonObject;

public class PersistenceDeviceCommandDTO  {

	public PersistenceDeviceCommandDTO(PersistenceCommandType type, String deviceId) {
	}

	public JsonObject toJson() {
		return null;
	}
}
