package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

import io.vertx.core.json.JsonObject;

/**
 * Notification to the firmware update subsystem on {@code firmware.update.notification}: its type under
 * "otau.notification.type"; subclasses add their fields.
 */
public class OTAUBaseNotificationDTO {

	private OTAUNotificationType notificationType;

	public OTAUBaseNotificationDTO() {
	}

	public OTAUBaseNotificationDTO(OTAUNotificationType notificationType) {
		this.notificationType = notificationType;
	}

	public void init(JsonObject json) {
		notificationType = OTAUNotificationType.valueOf(json.getString("otau.notification.type"));
	}

	public OTAUNotificationType getNotificationType() {
		return notificationType;
	}

	public JsonObject toJson() {
		return new JsonObject().put("otau.notification.type", notificationType.name());
	}
}
