package de.eq3.cbcs.protocol.hmip.networkmanagement;

/**
 * A device asks to join the network; fields: SGTIN, nonce, one time key, listener mode (ordinal of {@link ListenerMode}).
 * The IP source is the joining device's address (it keeps it), the MAC source the router's when the request was routed.
 */
public class DeviceInclusionRequestFrame extends NetworkManagementFrame {

	public DeviceInclusionRequestFrame(NetworkManagementHeader header) {
		super(header);
	}

	public byte[] getSGTIN() {
		return getField(0);
	}

	public byte[] getNonce() {
		return getField(1);
	}

	public byte[] getJoiningDeviceOTK() {
		return getField(2);
	}

	public ListenerMode getListenerMode() {
		return ListenerMode.values()[getField(3)[0]];
	}
}
