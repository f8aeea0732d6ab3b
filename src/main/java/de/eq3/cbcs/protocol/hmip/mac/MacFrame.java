package de.eq3.cbcs.protocol.hmip.mac;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

public abstract class MacFrame implements IHomeMaticIPFrame {

	public MacFrame(MacHeader header) {
	}

	public MacHeader getHeader() {
		return null;
	}

	public abstract void setPayload(byte[] payload) throws InvalidEnumValueException, InvalidParameterLengthException;
}
