package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;
import java.util.List;

public class AccessPointDevicesNotificationDTO extends BaseNotificationDTO {

	public AccessPointDevicesNotificationDTO() {
	}

	public AccessPointDevicesNotificationDTO(String accessPointId, String callerId, int requestId, BackendNotificationType type, List<DeviceDTO> devices) {
	}

	public List<DeviceDTO> getDeviceDTOs() {
		return null;
	}
}
