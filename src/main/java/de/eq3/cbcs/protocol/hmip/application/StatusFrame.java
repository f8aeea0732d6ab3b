package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;

public abstract class StatusFrame implements IHomeMaticIPFrame {

	public boolean isPiggybackAppACK() {
		return false;
	}
}
