package de.eq3.cbcs.protocol.hmip.networkmanagement;

public class DeviceInclusionRequestFrame  {

	public byte[] getSGTIN() {
		return null;
	}

	public byte[] getNonce() {
		return null;
	}

	public byte[] getJoiningDeviceOTK() {
		return null;
	}

	public NetworkManagementHeader getHeader() {
		return null;
	}
}
