package de.eq3.cbcs.vertx.eventbus.dto.objects;

public class LinkPartnerDTO  {

	public LinkPartnerDTO(String deviceId, int channelIndex) {
	}
}
