package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

/**
 * Notification on {@code backend.notification.hmip}: type ("notification.type"), caller id ("caller.id"), request id
 * ("request.id", -1 for events) and access point id ("accesspoint.id"); subclasses add their fields.
 */
public class BaseNotificationDTO implements INotificationDTO {

	private BackendNotificationType notificationType = BackendNotificationType.UNKNOWN;
	private String callerId;
	private int requestId = -1;
	private String accessPointId;

	public BaseNotificationDTO() {
	}

	protected BaseNotificationDTO(String accessPointId, String callerId, int requestId, BackendNotificationType type) {
		this.accessPointId = accessPointId;
		this.callerId = callerId;
		this.requestId = requestId;
		this.notificationType = type;
	}

	/** Reads the fields; a missing or unknown type reads as UNKNOWN. */
	public void init(JsonObject json) {
		String type = json.getString("notification.type");
		try {
			notificationType = type == null ? BackendNotificationType.UNKNOWN : BackendNotificationType.valueOf(type);
		} catch (IllegalArgumentException e) {
			notificationType = BackendNotificationType.UNKNOWN;
		}
		callerId = json.getString("caller.id");
		requestId = json.getInteger("request.id", -1);
		accessPointId = json.getString("accesspoint.id");
	}

	public BackendNotificationType getNotificationType() {
		return notificationType;
	}

	public String getCallerId() {
		return callerId;
	}

	public int getRequestId() {
		return requestId;
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public JsonObject toJson() {
		return new JsonObject().put("notification.type", notificationType.name()).put("caller.id", callerId)
				.put("request.id", requestId).put("accesspoint.id", accessPointId);
	}
}
