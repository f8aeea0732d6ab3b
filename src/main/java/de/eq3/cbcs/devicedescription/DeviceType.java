package de.eq3.cbcs.devicedescription;

public class DeviceType  {

	public int getId() {
		return 0;
	}

	public String getLabel() {
		return null;
	}

	public int getManufacturerCode() {
		return 0;
	}

	public HMIPDeviceDescription getDeviceDescription() {
		return null;
	}

	public boolean isUpdatable() {
		return false;
	}

	public boolean isBackgroundUpdateable() {
		return false;
	}

	public boolean isLiveUpdateable() {
		return false;
	}
}
