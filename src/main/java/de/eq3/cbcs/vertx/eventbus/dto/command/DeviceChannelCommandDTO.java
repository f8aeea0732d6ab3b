/*
 * Adds a channel index to the device command under "channel.index". Both init and toJson run the
 * superclass step first, so one JSON object carries the device fields and the channel.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

/** Command for a device channel ("channel.index"). */
public class DeviceChannelCommandDTO extends DeviceCommandDTO {

	private int channelIndex;

	public DeviceChannelCommandDTO() {
	}

	public DeviceChannelCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType type) {
		super(accessPointId, deviceId, callerId, requestId, type);
		this.channelIndex = channelIndex;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// An absent index reads as 0, the same value a no-arg instance holds.
		channelIndex = json.getInteger("channel.index", 0);
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("channel.index", channelIndex);
	}
}
