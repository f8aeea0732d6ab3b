package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;

public abstract class SendInclusionAcceptWithLocalKey implements ICommand {

	public DeviceInclusionRequestFrame getInclusionRequest() {
		return null;
	}

	public byte[] getNewDeviceAddress() {
		return null;
	}

	public byte[] getLocalKey() {
		return null;
	}

	public byte[] getSequenceNumber() {
		return null;
	}
}
