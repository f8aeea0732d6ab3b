package de.eq3.cbcs.devicemanagement;

public abstract class HMIPAccessPoint implements IAccessPoint {

	public byte getApplicationSequenceNumber() {
		return 0;
	}

	public String getAddress() {
		return null;
	}

	public IDevice getDevice(String deviceId) {
		return null;
	}

	public void removeFromInclusionWhiteList(String deviceId) {
	}

	public InclusionMetadata getInclusionDataFromWhiteList(String deviceId) {
		return null;
	}

	public String[] getRouterIds() {
		return null;
	}

	public boolean isConnected() {
		return false;
	}

	public float getDutyCycle() {
		return 0;
	}
}
