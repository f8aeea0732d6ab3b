/*
 * Reports that a device is waiting for its update, as the base notification JSON plus "device.id".
 * A protected constructor lets a subclass reuse the same field and JSON layout under another
 * notification type.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

import io.vertx.core.json.JsonObject;

/**
 * FIRMWARE_UPDATE_TRANSACTION_PENDING_UPDATE_DEVICE_EVENT: the event-listening device ("device.id") has woken up and is waiting for the update image.
 */
public class OTAUTransactionPendingUpdateDeviceEventDTO extends OTAUBaseNotificationDTO {

	private String deviceId;

	public OTAUTransactionPendingUpdateDeviceEventDTO() {
	}

	/**
	 * Fixes the type to the pending-update event and delegates to the protected constructor.
	 */
	public OTAUTransactionPendingUpdateDeviceEventDTO(String deviceId) {
		this(OTAUNotificationType.FIRMWARE_UPDATE_TRANSACTION_PENDING_UPDATE_DEVICE_EVENT, deviceId);
	}

	/**
	 * Lets subclasses keep the device id but report a different notification type.
	 */
	protected OTAUTransactionPendingUpdateDeviceEventDTO(OTAUNotificationType type, String deviceId) {
		super(type);
		this.deviceId = deviceId;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		deviceId = json.getString("device.id");
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("device.id", deviceId);
	}

	public String getDeviceId() {
		return deviceId;
	}
}
