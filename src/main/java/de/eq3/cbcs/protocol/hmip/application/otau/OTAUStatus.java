package de.eq3.cbcs.protocol.hmip.application.otau;

public class OTAUStatus  {

	public OTAUStatus(byte[] payload) {
	}

	public byte[] getSerialData() {
		return null;
	}

	public OTAUFrameAnswerStatusType getStatusType() {
		return null;
	}
}
