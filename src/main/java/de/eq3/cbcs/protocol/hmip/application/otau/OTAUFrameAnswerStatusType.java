package de.eq3.cbcs.protocol.hmip.application.otau;

public enum OTAUFrameAnswerStatusType  {

	NAK_MISSING_UPDATE_FRAME;


}
