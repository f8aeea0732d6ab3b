/*
 * Adds a channel index and the channel's link partners to the device notification; each partner is
 * a LinkPartnerDTO written as one JSON object in the "list.link" array, and init rebuilds them in
 * the same order.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.ArrayList;
import java.util.List;

import de.eq3.cbcs.vertx.eventbus.dto.objects.LinkPartnerDTO;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/** RESPONSE_LINK_LIST: the link partners of a device channel ("channel.index", "list.link", an array of LinkPartnerDTO). */
public class DeviceChannelLinksNotificationDTO extends DeviceNotificationDTO {

	private int channelIndex;
	private List<LinkPartnerDTO> links = new ArrayList<>();

	public DeviceChannelLinksNotificationDTO() {
	}

	public DeviceChannelLinksNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId,
			BackendNotificationType type, List<LinkPartnerDTO> links) {
		super(accessPointId, deviceId, callerId, requestId, type);
		this.channelIndex = channelIndex;
		// Copies the list; the LinkPartnerDTO objects in it stay shared with the caller.
		this.links = new ArrayList<>(links);
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		channelIndex = json.getInteger("channel.index", 0);
		// A fresh list on every init, so a reused DTO holds only the partners of the latest JSON;
		// an absent array gives no partners.
		links = new ArrayList<>();
		JsonArray array = json.getJsonArray("list.link", new JsonArray());
		for (int i = 0; i < array.size(); i++) {
			LinkPartnerDTO link = new LinkPartnerDTO();
			link.init(array.getJsonObject(i));
			links.add(link);
		}
	}

	@Override
	public JsonObject toJson() {
		JsonArray array = new JsonArray();
		for (LinkPartnerDTO link : links) {
			array.add(link.toJson());
		}
		return super.toJson().put("channel.index", channelIndex).put("list.link", array);
	}
}
