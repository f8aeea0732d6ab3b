package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.vertx.eventbus.dto.objects.LinkPartnerDTO;
import java.util.List;

public class DeviceChannelLinksNotificationDTO extends BaseNotificationDTO {

	public DeviceChannelLinksNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendNotificationType type, List<LinkPartnerDTO> links) {
	}
}
