package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

/** Notifications the firmware update subsystem handles ({@link OTAUBaseNotificationDTO}). */
public enum OTAUNotificationType {

	FIRMWARE_UPDATE_TRANSACTION_COMMAND_RESPONSE, FIRMWARE_UPDATE_OTAU_FRAME_EVENT, FIRMWARE_UPDATE_TRANSACTION_PENDING_UPDATE_DEVICE_EVENT, FIRMWARE_UPDATE_TRANSACTION_PENDING_DO_UPDATE_DEVICE_EVENT;
}
