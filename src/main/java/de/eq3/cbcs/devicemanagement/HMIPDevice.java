package de.eq3.cbcs.devicemanagement;

public abstract class HMIPDevice implements IDevice {

	public void setUpdateState(HMIPDeviceFirmwareUpdateState state) {
	}

	public HMIPDeviceFirmwareLiveUpdateState getLiveUpdateState() {
		return null;
	}

	public void setLiveUpdateState(HMIPDeviceFirmwareLiveUpdateState state) {
	}

	public void setAvailableFirmwareVersion(int version) {
	}

	public int getDeliveringFirmwareVersion() {
		return 0;
	}

	public void setDeliveringFirmwareVersion(int version) {
	}

	public byte getUpdateID() {
		return 0;
	}

	public void setUpdateID(byte updateId) {
	}

	public boolean isFirmwareUpdatePending() {
		return false;
	}

	public void setFirmwareUpdatePending(boolean pending) {
	}

	public int getOtauErrorCount() {
		return 0;
	}

	public void setOtauErrorCount(int count) {
	}

	public void incrementOtauErrorCount() {
	}
}
