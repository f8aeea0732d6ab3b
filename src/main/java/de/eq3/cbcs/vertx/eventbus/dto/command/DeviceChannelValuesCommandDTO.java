/*
 * Carries a name-to-value map of parameters for one device channel under "values" through
 * JsonValues, so a byte[] travels as an array of unsigned bytes and comes back as byte[].
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import de.eq3.cbcs.vertx.eventbus.dto.objects.JsonValues;
import io.vertx.core.json.JsonObject;

/** Command with values for a device channel ("values" as in {@link JsonValues}). */
public class DeviceChannelValuesCommandDTO extends DeviceChannelCommandDTO {

	/**
	 * One live map: putDeviceParameter, getValues and the key set all share it, so a change
	 * through any of them shows in the next toJson.
	 */
	private Map<String, Object> values = new HashMap<>();

	public DeviceChannelValuesCommandDTO() {
	}

	public DeviceChannelValuesCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId,
			BackendCommandType type, Map<String, Object> values) {
		super(accessPointId, deviceId, channelIndex, callerId, requestId, type);
		// Copies the caller's map, so later changes to it do not reach this command; a null map
		// throws NullPointerException.
		this.values = new HashMap<>(values);
	}

	public void putDeviceParameter(String name, Object value) {
		values.put(name, value);
	}

	public Object getDeviceParameter(String name) {
		return values.get(name);
	}

	public Set<String> getDeviceParameterKeys() {
		return values.keySet();
	}

	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// Replaces the whole map; JsonValues.fromJson gives an empty map when "values" is absent.
		values = JsonValues.fromJson(json.getJsonObject("values"));
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("values", JsonValues.toJson(values));
	}
}
