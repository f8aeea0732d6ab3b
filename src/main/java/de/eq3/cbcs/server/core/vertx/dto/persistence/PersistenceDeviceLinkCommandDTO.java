/*
 * Extends a persistence device command with one link: the channel on the device, plus the partner
 * device and its channel. toJson and init call the base class first, so the command type and
 * device id are handled before the link keys.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

import io.vertx.core.json.JsonObject;

/**
 * A persistence command about a link of a device's channel: adds "channel.index", "linkpartner.device.id" and
 * "linkpartner.channel.index" (0 and null when left out).
 */
public class PersistenceDeviceLinkCommandDTO extends PersistenceDeviceCommandDTO {

	/**
	 * Channel indexes are primitive ints, so a link read without "channel.index" cannot be told
	 * apart from one on channel 0.
	 */
	private int channelIndex;
	private String linkPartnerDeviceId;
	private int linkPartnerChannelIndex;

	public PersistenceDeviceLinkCommandDTO() {
	}

	public PersistenceDeviceLinkCommandDTO(PersistenceCommandType type, String deviceId, int channelIndex,
			String linkPartnerDeviceId, int linkPartnerChannelIndex) {
		super(type, deviceId);
		this.channelIndex = channelIndex;
		this.linkPartnerDeviceId = linkPartnerDeviceId;
		this.linkPartnerChannelIndex = linkPartnerChannelIndex;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public String getLinkPartnerDeviceId() {
		return linkPartnerDeviceId;
	}

	public int getLinkPartnerChannelIndex() {
		return linkPartnerChannelIndex;
	}

	@Override
	public JsonObject toJson() {
		// Both indexes are always written, so JSON produced by toJson never falls back to the 0
		// defaults in init.
		return super.toJson().put("channel.index", channelIndex).put("linkpartner.device.id", linkPartnerDeviceId)
				.put("linkpartner.channel.index", linkPartnerChannelIndex);
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// The explicit default avoids unboxing a null Integer when the key is absent.
		channelIndex = json.getInteger("channel.index", 0);
		linkPartnerDeviceId = json.getString("linkpartner.device.id");
		linkPartnerChannelIndex = json.getInteger("linkpartner.channel.index", 0);
	}
}
