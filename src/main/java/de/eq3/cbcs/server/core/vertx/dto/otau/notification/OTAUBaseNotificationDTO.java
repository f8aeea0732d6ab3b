package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

import io.vertx.core.json.JsonObject;

public class OTAUBaseNotificationDTO  {

	public OTAUBaseNotificationDTO() {
	}

	public void init(JsonObject json) {
	}

	public OTAUNotificationType getNotificationType() {
		return null;
	}
}
