package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

public class BaseNotificationDTO implements INotificationDTO {

	public BaseNotificationDTO() {
	}

	public void init(JsonObject json) {
	}

	public BackendNotificationType getNotificationType() {
		return null;
	}

	public String getCallerId() {
		return null;
	}

	public int getRequestId() {
		return 0;
	}

	public JsonObject toJson() {
		return null;
	}
}
