/*
 * Wraps one protocol frame to be sent, together with its listener mode and whether an answer frame
 * is expected, and records how far that send has got in mutable flags. As results arrive, a caller
 * sets the coprocessor-send flag and the application-received flags. resetCommand clears those
 * three flags so the same command can be tried again, while the frame, the modes and
 * suspendRequested stay unchanged. getData returns the frame's used raw bytes, or null when a
 * parameter has an invalid length.
 */
package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

public class SendFrameCommand implements ICommand {

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(SendFrameCommand.class);

	public static final long COMMAND_TIMEOUT = 15000;

	private IHomeMaticIPFrame frame;
	private final boolean answerFrameExpected;
	private final ListenerMode sendMode;
	private boolean coproSendSucessfull = false;
	private boolean applicationAckReceived = false;
	private boolean applicationResponseSuccessfull = false;
	private boolean suspendRequested = false;

	public SendFrameCommand(IHomeMaticIPFrame frame, ListenerMode sendMode) {
		super();
		this.frame = frame;
		this.sendMode = sendMode;
		// The two-argument constructor defaults to expecting an answer frame.
		this.answerFrameExpected = true;
	}
	
	public SendFrameCommand(IHomeMaticIPFrame frame, ListenerMode sendMode, boolean answerFrameExpected) {
		super();
		this.frame = frame;
		this.sendMode = sendMode;
		this.answerFrameExpected = answerFrameExpected;
	}

	public IHomeMaticIPFrame getFrame() {
		return frame;
	}

	public ListenerMode getSentMode() {
		return sendMode;
	}
	
	public boolean isAnwerFrameExpected() {
		return answerFrameExpected;
	}

	@Override
	public CommandTypes getCommunicationAdapterCommandType() {
		return CommandTypes.HM_SEND_PROTOCOL_FRAME;
	}

	@Override
	public long getTimeoutInMilliseconds() {
		return COMMAND_TIMEOUT;
	}

	public byte[] getData() {
		try {
			// An invalid parameter length is only logged at trace level, so callers must handle a
			// null result.
			return ByteArrayUtils.getUsedData(frame.getRawFrameData());
		} catch (InvalidParameterLengthException e) {
			logger.trace("The frame that should be sent contains parameter with invalid length" , e);
			return null;
		}
	}

	public void setCoproSendSuccessfull() {
		this.coproSendSucessfull = true;
	}
	
	public boolean isCoproSendSucessfull() {
		return coproSendSucessfull;
	}

	public void setApplicationReceived(boolean successfull) {
		// Receiving an application reply is recorded apart from its outcome:
		// setApplicationReceived(false) marks a reply as received but unsuccessful.
		this.applicationAckReceived = true;
		this.applicationResponseSuccessfull = successfull;
	}
	
	public boolean isApplicationReceived() {
		return applicationAckReceived;
	}
	
	public boolean isApplicationResponseSuccessfull() {
		return applicationResponseSuccessfull;
	}

	/**
	 * @return the suspendRequested
	 */
	public boolean isSuspendRequested() {
		return suspendRequested;
	}

	/**
	 * @param suspendRequested the suspendRequested to set
	 */
	public void setSuspendRequested(boolean suspendRequested) {
		this.suspendRequested = suspendRequested;
	}

	/**
	 * suspendRequested is deliberately not part of this reset, so a suspend request survives a
	 * retry.
	 */
	public void resetCommand() {
		this.coproSendSucessfull  = false;
		this.applicationAckReceived = false;
		this.applicationResponseSuccessfull = false;
	}

	@Override
	public String toString() {
		return "SendFrameCommand [frame=" + frame + ", sendMode=" + sendMode
				+ "]";
	}
	
	
	

}
