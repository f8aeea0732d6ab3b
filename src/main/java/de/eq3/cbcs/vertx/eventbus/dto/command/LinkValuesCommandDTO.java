/*
 * Adds link parameter values under "values", in the JsonValues form, after the device, channel and
 * partner fields of the link command.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import java.util.HashMap;
import java.util.Map;

import de.eq3.cbcs.vertx.eventbus.dto.objects.JsonValues;
import io.vertx.core.json.JsonObject;

/** LINK_CONFIG_SET: values of a link ("values" as in {@link JsonValues}). */
public class LinkValuesCommandDTO extends LinkCommandDTO {

	private Map<String, Object> values = new HashMap<>();

	public LinkValuesCommandDTO() {
	}

	public LinkValuesCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType type,
			String linkPartnerDeviceId, int linkPartnerChannelIndex, Map<String, Object> values) {
		super(accessPointId, deviceId, channelIndex, callerId, requestId, type, linkPartnerDeviceId, linkPartnerChannelIndex);
		// Copies the caller's map so later changes to it do not alter this command; getValues
		// hands out the held map itself.
		this.values = new HashMap<>(values);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// An absent "values" object yields an empty map.
		values = JsonValues.fromJson(json.getJsonObject("values"));
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("values", JsonValues.toJson(values));
	}
}
