package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;

public class SendFrameOnOtauIntervalCommand extends SendFrameCommand {

	public SendFrameOnOtauIntervalCommand(IHomeMaticIPFrame frame, ListenerMode mode) {
		super(frame, mode);
	}

	public boolean isStartNewOtauInterval() {
		return false;
	}
}
