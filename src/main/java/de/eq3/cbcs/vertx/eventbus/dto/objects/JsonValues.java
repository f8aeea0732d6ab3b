package de.eq3.cbcs.vertx.eventbus.dto.objects;

import java.util.HashMap;
import java.util.Map;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * Parameter values (name -> value) of the event-bus DTOs as a JsonObject and back. Boolean, Integer, Long, Float, Double
 * and String are stored as they are and come back with the same type (through JSON text a whole number comes back as
 * Integer when it fits and a Float as Double); a byte[] is stored as a JsonArray of its unsigned bytes (no other value is
 * an array) and comes back as byte[].
 */
public final class JsonValues {

	private JsonValues() {
	}

	public static JsonObject toJson(Map<String, Object> values) {
		JsonObject json = new JsonObject();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object value = e.getValue();
			if (value instanceof byte[]) {
				JsonArray bytes = new JsonArray();
				for (byte b : (byte[]) value) {
					bytes.add(b & 0xFF);
				}
				value = bytes;
			}
			json.put(e.getKey(), value);
		}
		return json;
	}

	public static Map<String, Object> fromJson(JsonObject json) {
		Map<String, Object> values = new HashMap<>();
		if (json != null) {
			for (String key : json.fieldNames()) {
				Object value = json.getValue(key);
				if (value instanceof JsonArray) {
					JsonArray array = (JsonArray) value;
					byte[] bytes = new byte[array.size()];
					for (int i = 0; i < bytes.length; i++) {
						bytes[i] = array.getInteger(i).byteValue();
					}
					value = bytes;
				}
				values.put(key, value);
			}
		}
		return values;
	}
}
