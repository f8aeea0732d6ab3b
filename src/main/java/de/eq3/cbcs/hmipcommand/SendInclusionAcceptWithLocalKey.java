package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;

/**
 * Lets the radio module accept a joining device with a local key (the writer's hook for it; no transaction task sends
 * it: devices are accepted with a DeviceInclusionAcceptFrame).
 */
public abstract class SendInclusionAcceptWithLocalKey implements ICommand {

	/**
	 * The request of the joining device; address, key and sequence number below belong to that
	 * same device.
	 */
	public abstract DeviceInclusionRequestFrame getInclusionRequest();

	public abstract byte[] getNewDeviceAddress();

	public abstract byte[] getLocalKey();

	public abstract byte[] getSequenceNumber();
}
