package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;

/**
 * Lets the radio module accept a joining device with a local key.
 */
public class SendInclusionAcceptWithLocalKey extends ModuleCommand {

	private final DeviceInclusionRequestFrame inclusionRequest;
	private final byte[] newDeviceAddress;
	private final byte[] localKey;
	private final byte[] sequenceNumber;

	public SendInclusionAcceptWithLocalKey(DeviceInclusionRequestFrame inclusionRequest, byte[] newDeviceAddress, byte[] localKey,
			byte[] sequenceNumber) {
		super(CommandTypes.HM_SEND_INCLUSION_ACCEPT_WITH_LOCAL_KEY);
		this.inclusionRequest = inclusionRequest;
		this.newDeviceAddress = newDeviceAddress;
		this.localKey = localKey;
		this.sequenceNumber = sequenceNumber;
	}

	public DeviceInclusionRequestFrame getInclusionRequest() {
		return inclusionRequest;
	}

	public byte[] getNewDeviceAddress() {
		return newDeviceAddress;
	}

	public byte[] getLocalKey() {
		return localKey;
	}

	public byte[] getSequenceNumber() {
		return sequenceNumber;
	}
}
