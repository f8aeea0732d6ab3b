package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

public interface INotificationDTO  {

	void init(JsonObject json);

	BackendNotificationType getNotificationType();

	String getCallerId();

	int getRequestId();

	JsonObject toJson();
}
