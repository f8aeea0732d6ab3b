package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

/** A notification on {@code backend.notification.hmip}; {@link BackendNotificationType#getNotificationDTO()} gives its class. */
public interface INotificationDTO {

	void init(JsonObject json);

	BackendNotificationType getNotificationType();

	String getCallerId();

	int getRequestId();

	JsonObject toJson();
}
