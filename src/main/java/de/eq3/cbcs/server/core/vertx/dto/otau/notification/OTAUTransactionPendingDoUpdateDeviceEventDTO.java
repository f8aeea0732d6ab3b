package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

/**
 * FIRMWARE_UPDATE_TRANSACTION_PENDING_DO_UPDATE_DEVICE_EVENT: the event-listening device ("device.id") has woken up and will perform its pending update.
 */
public class OTAUTransactionPendingDoUpdateDeviceEventDTO extends OTAUTransactionPendingUpdateDeviceEventDTO {

	public OTAUTransactionPendingDoUpdateDeviceEventDTO() {
	}

	public OTAUTransactionPendingDoUpdateDeviceEventDTO(String deviceId) {
		super(OTAUNotificationType.FIRMWARE_UPDATE_TRANSACTION_PENDING_DO_UPDATE_DEVICE_EVENT, deviceId);
	}
}
