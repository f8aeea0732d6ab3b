/*
 * Adds a map of link configuration values to a link persistence command, sent as a nested JSON
 * object. The map is non-null after the no-arg constructor and after init; the full constructor
 * stores whatever map it is given.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A persistence command with link configuration values: adds "values" (JsonObject, empty when left out).
 */
public class PersistenceDeviceLinkValuesCommandDTO extends PersistenceDeviceLinkCommandDTO {

	/**
	 * Starts empty so toJson works on an instance made with the no-arg constructor.
	 */
	private Map<String, Object> values = new HashMap<>();

	public PersistenceDeviceLinkValuesCommandDTO() {
	}

	public PersistenceDeviceLinkValuesCommandDTO(PersistenceCommandType type, String deviceId, int channelIndex,
			String linkPartnerDeviceId, int linkPartnerChannelIndex, Map<String, Object> values) {
		super(type, deviceId, channelIndex, linkPartnerDeviceId, linkPartnerChannelIndex);
		// Keeps the caller's map itself, so later changes the caller makes show through getValues.
		this.values = values;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public JsonObject toJson() {
		// The copy means the outgoing JsonObject does not share the field's map, so changes to the
		// JSON do not reach values.
		return super.toJson().put("values", new JsonObject(new HashMap<>(values)));
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// getMap returns the map behind the JsonObject, so values shares state with the incoming
		// JSON.
		values = json.getJsonObject("values", new JsonObject()).getMap();
	}
}
