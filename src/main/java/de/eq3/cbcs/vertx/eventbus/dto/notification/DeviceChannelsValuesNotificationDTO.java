/*
 * Carries the values of several channels of one device, keyed by channel index, on top of the
 * device fields of its superclass. Values arrive from the constructor (one channel), from
 * putDeviceParameter one at a time, or from init, which rebuilds the whole map from JSON. toJson
 * writes the map back in the same shape that init reads.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import de.eq3.cbcs.vertx.eventbus.dto.objects.JsonValues;
import io.vertx.core.json.JsonObject;

/**
 * Values of several channels of a device in one transaction: "values.channels" maps each channel index (as text) to its
 * values (as in {@link JsonValues}).
 */
public class DeviceChannelsValuesNotificationDTO extends DeviceNotificationDTO {

	/**
	 * A TreeMap keeps the channels in ascending index order, so getChannels and toJson list
	 * channel 1 before channel 3 whatever the insert order.
	 */
	private Map<Integer, Map<String, Object>> channelValues = new TreeMap<>();

	public DeviceChannelsValuesNotificationDTO() {
	}

	public DeviceChannelsValuesNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId,
			BackendNotificationType type, Map<String, Object> values) {
		super(accessPointId, deviceId, callerId, requestId, type);
		// Copies the given map, so later puts for this channel leave the caller's map unchanged.
		channelValues.put(channelIndex, new HashMap<>(values));
	}

	/** Adds a value of another (or the same) channel. */
	public void putDeviceParameter(int channelIndex, String name, Object value) {
		channelValues.computeIfAbsent(channelIndex, k -> new HashMap<>()).put(name, value);
	}

	public Object getDeviceParameter(int channelIndex, String name) {
		Map<String, Object> values = channelValues.get(channelIndex);
		return values == null ? null : values.get(name);
	}

	public Set<Integer> getChannels() {
		// A view of the map's keys, so it reflects channels added later.
		return channelValues.keySet();
	}

	public Set<String> getDeviceChannelParameterKeys(int channelIndex) {
		// A channel without values gives an empty set rather than null.
		return channelValues.getOrDefault(channelIndex, Collections.emptyMap()).keySet();
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// A fresh map makes init replace any earlier values instead of merging with them.
		channelValues = new TreeMap<>();
		JsonObject channels = json.getJsonObject("values.channels", new JsonObject());
		for (String channel : channels.fieldNames()) {
			// A field name that is not a whole number makes Integer.valueOf throw
			// NumberFormatException.
			channelValues.put(Integer.valueOf(channel), JsonValues.fromJson(channels.getJsonObject(channel)));
		}
	}

	@Override
	public JsonObject toJson() {
		JsonObject channels = new JsonObject();
		for (Map.Entry<Integer, Map<String, Object>> e : channelValues.entrySet()) {
			channels.put(e.getKey().toString(), JsonValues.toJson(e.getValue()));
		}
		// Channel keys become text because JSON field names are strings, e.g. channel 3 is written
		// as "3".
		return super.toJson().put("values.channels", channels);
	}
}
