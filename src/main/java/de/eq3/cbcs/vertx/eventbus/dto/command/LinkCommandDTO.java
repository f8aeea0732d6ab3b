/*
 * Extends the channel command with the partner end of a link, so one JSON object names both
 * channels: device and channel from the superclasses, the partner under "linkpartner.device.id"
 * and "linkpartner.channel.index".
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

/** Command about the link of a device channel with a partner channel ("linkpartner.device.id", "linkpartner.channel.index"). */
public class LinkCommandDTO extends DeviceChannelCommandDTO {

	private String linkPartnerDeviceId;
	private int linkPartnerChannelIndex;

	public LinkCommandDTO() {
	}

	public LinkCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType type,
			String linkPartnerDeviceId, int linkPartnerChannelIndex) {
		super(accessPointId, deviceId, channelIndex, callerId, requestId, type);
		this.linkPartnerDeviceId = linkPartnerDeviceId;
		this.linkPartnerChannelIndex = linkPartnerChannelIndex;
	}

	public String getLinkPartnerDeviceId() {
		return linkPartnerDeviceId;
	}

	public int getLinkPartnerChannelIndex() {
		return linkPartnerChannelIndex;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		linkPartnerDeviceId = json.getString("linkpartner.device.id");
		// An absent partner index reads as 0 and an absent partner id as null; toJson writes both
		// back, so a round trip keeps them.
		linkPartnerChannelIndex = json.getInteger("linkpartner.channel.index", 0);
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("linkpartner.device.id", linkPartnerDeviceId).put("linkpartner.channel.index", linkPartnerChannelIndex);
	}
}
