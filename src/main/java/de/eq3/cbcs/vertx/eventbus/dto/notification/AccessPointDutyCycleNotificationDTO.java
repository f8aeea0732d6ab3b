package de.eq3.cbcs.vertx.eventbus.dto.notification;

public class AccessPointDutyCycleNotificationDTO extends AccessPointNotificationDTO {

	public AccessPointDutyCycleNotificationDTO() {
	}
}
