/*
 * Adds the device id under "device.id" to the base notification; the device notification classes
 * extend it and run its init and toJson before their own keys.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

/** Notification about a device ("device.id"); base of the device notifications. */
public class DeviceNotificationDTO extends BaseNotificationDTO {

	private String deviceId;

	public DeviceNotificationDTO() {
	}

	public DeviceNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType type) {
		super(accessPointId, callerId, requestId, type);
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// No default: an absent id stays null.
		deviceId = json.getString("device.id");
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("device.id", deviceId);
	}
}
