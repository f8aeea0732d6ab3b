/*
 * Adds a deviant address as a string under "deviant.address" to the channel-values command, read
 * and written after all superclass fields.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import java.util.Map;

import io.vertx.core.json.JsonObject;

/** Values for a device channel sent to a deviant (group) address ("deviant.address"). */
public class DeviceChannelValuesDeviantAddressCommandDTO extends DeviceChannelValuesCommandDTO {

	private String deviantAddress;

	public DeviceChannelValuesDeviantAddressCommandDTO() {
	}

	public DeviceChannelValuesDeviantAddressCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId,
			BackendCommandType type, Map<String, Object> values, String deviantAddress) {
		super(accessPointId, deviceId, channelIndex, callerId, requestId, type, values);
		this.deviantAddress = deviantAddress;
	}

	public String getDeviantAddress() {
		return deviantAddress;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// No default: an absent key leaves the address null, and toJson then writes it back as an
		// explicit null, so a round trip keeps the null.
		deviantAddress = json.getString("deviant.address");
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("deviant.address", deviantAddress);
	}
}
