package de.eq3.cbcs.devicemanagement;

/**
 * Background firmware update state of a device.
 */
public enum HMIPDeviceFirmwareUpdateState {

	UP_TO_DATE, NEW_FIRMWARE_AVAILABLE, DELIVER_FIRMWARE_IMAGE, READY_FOR_UPDATE, DO_UPDATE_PENDING, PERFORMING_UPDATE, BACKGROUND_UPDATE_NOT_SUPPORTED;
}
