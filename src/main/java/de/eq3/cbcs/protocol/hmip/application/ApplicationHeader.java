package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

public class ApplicationHeader extends MacHeader {

	public byte getApplicationSequencenumber() {
		return 0;
	}
}
