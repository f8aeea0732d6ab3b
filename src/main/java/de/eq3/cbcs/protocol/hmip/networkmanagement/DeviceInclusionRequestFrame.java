package de.eq3.cbcs.protocol.hmip.networkmanagement;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;

/**
 * A device asks to join the network; fields: SGTIN, nonce, one time key, listener mode (ordinal of {@link ListenerMode}).
 * The IP source is the joining device's address (it keeps it), the MAC source the router's when the request was routed.
 */
public class DeviceInclusionRequestFrame extends NetworkManagementFrame {

	public DeviceInclusionRequestFrame(NetworkManagementHeader header) {
		super(header);
	}

	public DeviceInclusionRequestFrame(byte[] source, byte[] destination, byte[] sgtin, byte[] nonce, byte[] oneTimeKey,
			ListenerMode listenerMode) {
		super(new NetworkManagementHeader(HomeMaticIPFrameType.HMIP_NM_INCLUSION_REQUEST, 0, source, destination), sgtin, nonce,
				oneTimeKey, new byte[] { (byte) listenerMode.ordinal() });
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
