package de.eq3.cbcs.devicemanagement;

/**
 * Live firmware update state of a device.
 */
public enum HMIPDeviceFirmwareLiveUpdateState {

	UP_TO_DATE, NEW_FIRMWARE_AVAILABLE, DELIVER_FIRMWARE_IMAGE, LIVE_UPDATE_NOT_SUPPORTED;
}
