package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

import io.vertx.core.json.JsonObject;

/**
 * FIRMWARE_UPDATE_TRANSACTION_PENDING_DO_UPDATE_DEVICE_EVENT: the event-listening device ("device.id") has woken up and will perform its pending update.
 */
public class OTAUTransactionPendingDoUpdateDeviceEventDTO extends OTAUBaseNotificationDTO {

	private String deviceId;

	public OTAUTransactionPendingDoUpdateDeviceEventDTO() {
	}

	public OTAUTransactionPendingDoUpdateDeviceEventDTO(String deviceId) {
		super(OTAUNotificationType.FIRMWARE_UPDATE_TRANSACTION_PENDING_DO_UPDATE_DEVICE_EVENT);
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
