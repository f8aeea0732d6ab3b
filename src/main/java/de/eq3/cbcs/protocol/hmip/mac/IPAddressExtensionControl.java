package de.eq3.cbcs.protocol.hmip.mac;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

/**
 * Routing of a network management frame: sent directly, or to a router that forwards it to the IP destination.
 */
public enum IPAddressExtensionControl {

	DIRECT(0x00), FIRST_ROUTED(0x01);

	private final byte value;

	IPAddressExtensionControl(int value) {
		this.value = (byte) value;
	}

	public byte getValue() {
		return value;
	}

	public static IPAddressExtensionControl getByValue(int value) throws InvalidEnumValueException {
		for (IPAddressExtensionControl control : values()) {
			if (control.value == value) {
				return control;
			}
		}
		throw new InvalidEnumValueException("Unknown IP address extension control " + value);
	}
}
