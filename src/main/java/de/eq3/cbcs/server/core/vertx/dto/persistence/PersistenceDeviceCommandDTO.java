/*
 * Builds and parses the two-key JSON of a persistence command. The link subclasses call toJson or
 * init here first and then add their own keys.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

import io.vertx.core.json.JsonObject;

/**
 * A persistence command about a device (or, for PERSISTENCE_COMMAND_SAVE_ACCESS_POINT, an access point):
 * {"persistence.command", "device.id"}.
 */
public class PersistenceDeviceCommandDTO {

	private PersistenceCommandType type;
	private String deviceId;

	public PersistenceDeviceCommandDTO() {
	}

	public PersistenceDeviceCommandDTO(PersistenceCommandType type, String deviceId) {
		this.type = type;
		this.deviceId = deviceId;
	}

	public PersistenceCommandType getType() {
		return type;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public JsonObject toJson() {
		// type must be set before this is called; name() gives the string that valueOf in init
		// parses back.
		return new JsonObject().put("persistence.command", type.name()).put("device.id", deviceId);
	}

	public void init(JsonObject json) {
		// A missing or unknown "persistence.command" makes valueOf throw, so init fails instead of
		// leaving type null.
		type = PersistenceCommandType.valueOf(json.getString("persistence.command"));
		deviceId = json.getString("device.id");
	}
}
