/*
 * Maps a device description with three string fields and an int version to and from a flat
 * JsonObject, using the same keys in init and toJson.
 */
package de.eq3.cbcs.vertx.eventbus.dto.objects;

import io.vertx.core.json.JsonObject;

/** A device description in notifications ("id", "type", "description", "version"). */
public class DeviceDescDTO {

	private String id;
	private String type;
	private String description;
	private int version;

	public DeviceDescDTO() {
	}

	public DeviceDescDTO(String id, String type, String description, int version) {
		this.id = id;
		this.type = type;
		this.description = description;
		this.version = version;
	}

	public void init(JsonObject json) {
		id = json.getString("id");
		type = json.getString("type");
		description = json.getString("description");
		// An absent version reads as 0; absent strings become null.
		version = json.getInteger("version", 0);
	}

	public JsonObject toJson() {
		return new JsonObject().put("id", id).put("type", type).put("description", description).put("version", version);
	}
}
