package de.eq3.cbcs.protocol.hmip.networkmanagement;

import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

public class DeviceInclusionAcceptFrame  {

	public DeviceInclusionAcceptFrame(byte[] source, byte[] joiningDeviceAddress, InclusionKeyMode keyMode, byte[] keyServerNonce, byte[] oneTimeKeyMic, byte[] oneTimeKey, byte[] encryptedNetworkKey, byte[] newAddress, byte[] macSequenceNumber, byte[] networkKeyMic) {
	}

	public MacHeader getHeader() {
		return null;
	}
}
