package de.eq3.cbcs.protocol.hmip.networkmanagement;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

/**
 * Accepts a joining device; fields: key mode (ordinal of {@link InclusionKeyMode}), key server nonce, one time key MIC,
 * one time key, encrypted network key, new address, MAC sequence number, network key MIC. The device answers it.
 */
public class DeviceInclusionAcceptFrame extends NetworkManagementFrame {

	public DeviceInclusionAcceptFrame(NetworkManagementHeader header) {
		super(header);
	}

	public DeviceInclusionAcceptFrame(byte[] source, byte[] joiningDeviceAddress, InclusionKeyMode keyMode, byte[] keyServerNonce,
			byte[] oneTimeKeyMic, byte[] oneTimeKey, byte[] encryptedNetworkKey, byte[] newAddress, byte[] macSequenceNumber,
			byte[] networkKeyMic) {
		super(new NetworkManagementHeader(HomeMaticIPFrameType.HMIP_NM_INCLUSION_ACCEPT, MacHeader.FLAG_ANSWER_REQUESTED, source,
				joiningDeviceAddress), new byte[] { (byte) keyMode.ordinal() }, keyServerNonce, oneTimeKeyMic, oneTimeKey,
				encryptedNetworkKey, newAddress, macSequenceNumber, networkKeyMic);
	}
}
