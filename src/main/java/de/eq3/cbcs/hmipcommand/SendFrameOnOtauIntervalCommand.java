package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrameType;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;

/**
 * Sends an OTAU frame to a non-permanently listening device on the radio module's OTAU interval (the window in which
 * the woken-up device listens). The UPDATE_INIT frame, which begins an update, starts a new interval.
 */
public class SendFrameOnOtauIntervalCommand extends SendFrameCommand {

	public SendFrameOnOtauIntervalCommand(IHomeMaticIPFrame frame, ListenerMode mode) {
		super(frame, mode);
	}

	public SendFrameOnOtauIntervalCommand(IHomeMaticIPFrame frame, ListenerMode mode, boolean answerFrameExpected) {
		super(frame, mode, answerFrameExpected);
	}

	public boolean isStartNewOtauInterval() {
		return getFrame() instanceof OTAUFrame && ((OTAUFrame) getFrame()).getOTAUFrameType() == OTAUFrameType.UPDATE_INIT;
	}

	@Override
	public CommandTypes getCommunicationAdapterCommandType() {
		return CommandTypes.HM_SEND_PROTOCOL_FRAME_ON_OTAU_INTERVAL;
	}
}
