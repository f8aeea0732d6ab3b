/*
 * Adds one channel's index and parameter values to the device notification; values go through
 * JsonValues, so a byte[] is sent as an array of unsigned bytes and read back as byte[].
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import de.eq3.cbcs.vertx.eventbus.dto.objects.JsonValues;
import io.vertx.core.json.JsonObject;

/** Values of one device channel ("channel.index", "values" as in {@link JsonValues}). */
public class DeviceChannelValuesNotificationDTO extends DeviceNotificationDTO {

	private int channelIndex;
	private Map<String, Object> values = new HashMap<>();

	public DeviceChannelValuesNotificationDTO() {
	}

	public DeviceChannelValuesNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId,
			BackendNotificationType type, Map<String, Object> values) {
		super(accessPointId, deviceId, callerId, requestId, type);
		this.channelIndex = channelIndex;
		// Copies the caller's map, so later changes to it do not alter this notification.
		this.values = new HashMap<>(values);
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public Object getDeviceParameter(String name) {
		return values.get(name);
	}

	public Set<String> getDeviceParameterKeys() {
		return values.keySet();
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		channelIndex = json.getInteger("channel.index", 0);
		// An absent "values" object yields an empty map and an absent index 0, so
		// getDeviceParameter then returns null for every name.
		values = JsonValues.fromJson(json.getJsonObject("values"));
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("channel.index", channelIndex).put("values", JsonValues.toJson(values));
	}
}
