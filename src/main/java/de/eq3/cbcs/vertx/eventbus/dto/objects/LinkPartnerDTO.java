/*
 * Reads and writes one link partner channel as a flat JSON object.
 */
package de.eq3.cbcs.vertx.eventbus.dto.objects;

import io.vertx.core.json.JsonObject;

/** A link partner channel ("device.id", "channel.index"). */
public class LinkPartnerDTO {

	private String deviceId;
	private int channelIndex;

	public LinkPartnerDTO() {
	}

	public LinkPartnerDTO(String deviceId, int channelIndex) {
		this.deviceId = deviceId;
		this.channelIndex = channelIndex;
	}

	public void init(JsonObject json) {
		deviceId = json.getString("device.id");
		// A missing "channel.index" reads as channel 0.
		channelIndex = json.getInteger("channel.index", 0);
	}

	public JsonObject toJson() {
		return new JsonObject().put("device.id", deviceId).put("channel.index", channelIndex);
	}
}
