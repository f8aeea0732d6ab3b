package de.eq3.cbcs.devicemanagement;

public enum HMIPDeviceFirmwareLiveUpdateState  {

	UP_TO_DATE, NEW_FIRMWARE_AVAILABLE, DELIVER_FIRMWARE_IMAGE, LIVE_UPDATE_NOT_SUPPORTED;


}
