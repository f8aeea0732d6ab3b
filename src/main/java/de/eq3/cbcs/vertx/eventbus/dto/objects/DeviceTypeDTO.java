/*
 * Maps a device type to and from a flat JsonObject with the same five keys in both directions;
 * DeviceDTO nests it under "device.type".
 */
package de.eq3.cbcs.vertx.eventbus.dto.objects;

import io.vertx.core.json.JsonObject;

/** A device type in notifications ("label", "id", "manufacturer.code", "updatable", "type"). */
public class DeviceTypeDTO {

	private String label;
	private int id;
	private int manufacturerCode;
	private boolean updatable;
	private String type;

	public DeviceTypeDTO() {
	}

	public DeviceTypeDTO(String label, int id, int manufacturerCode, boolean updatable, String type) {
		this.label = label;
		this.id = id;
		this.manufacturerCode = manufacturerCode;
		this.updatable = updatable;
		this.type = type;
	}

	public void init(JsonObject json) {
		label = json.getString("label");
		// Absent numbers read as 0 and an absent "updatable" as false, the values of a no-arg
		// instance, so a missing key and a default-built type serialize alike.
		id = json.getInteger("id", 0);
		manufacturerCode = json.getInteger("manufacturer.code", 0);
		updatable = json.getBoolean("updatable", false);
		type = json.getString("type");
	}

	public JsonObject toJson() {
		return new JsonObject().put("label", label).put("id", id).put("manufacturer.code", manufacturerCode).put("updatable", updatable)
				.put("type", type);
	}
}
