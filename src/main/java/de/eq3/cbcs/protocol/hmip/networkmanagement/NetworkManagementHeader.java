package de.eq3.cbcs.protocol.hmip.networkmanagement;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.mac.IPAddressExtensionControl;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

import java.nio.ByteBuffer;

/**
 * Header of network and route management frames: the MAC header followed by the IP address extension control and
 * the IP source and destination (the end points when the frame is routed; otherwise equal to the MAC addresses).
 */
public class NetworkManagementHeader extends MacHeader {

	private IPAddressExtensionControl ipAddressExtensionControl = IPAddressExtensionControl.DIRECT;
	private byte[] ipSource;
	private byte[] ipDestination;

	public NetworkManagementHeader(HomeMaticIPFrameType frameType, int flags, byte[] source, byte[] destination) {
		super(frameType, flags, source, destination);
		this.ipSource = source;
		this.ipDestination = destination;
	}

	public void setIPDestination(byte[] address) {
		this.ipDestination = address;
	}

	public void setIpSource(byte[] address) {
		this.ipSource = address;
	}

	public byte[] getIpSource() {
		return ipSource;
	}

	public void setIpAddressExtensionControl(IPAddressExtensionControl control) {
		this.ipAddressExtensionControl = control;
	}

	@Override
	public ByteBuffer getRawHeaderData() {
		return super.getRawHeaderData().put(ipAddressExtensionControl.getValue()).put(ipSource).put(ipDestination);
	}
}
