package de.eq3.cbcs.protocol.hmip.networkmanagement;

import de.eq3.cbcs.protocol.hmip.mac.IPAddressExtensionControl;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

public class NetworkManagementHeader extends MacHeader {

	public void setIPDestination(byte[] address) {
	}

	public void setDestination(byte[] address) {
	}

	public void setIpAddressExtensionControl(IPAddressExtensionControl control) {
	}

	public byte[] getIpSource() {
		return null;
	}

	public byte[] getSource() {
		return null;
	}
}
