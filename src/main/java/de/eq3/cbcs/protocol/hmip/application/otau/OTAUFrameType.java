package de.eq3.cbcs.protocol.hmip.application.otau;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

public enum OTAUFrameType  {

	UPDATE_INIT, UPDATE_DATA, UPDATE_DO, UPDATE_STATUS, UPDATE_CONTINUE, UPDATE_END;



	public static OTAUFrameType getByValue(int value) throws InvalidEnumValueException {
		return null;
	}

	public byte getValue() {
		return 0;
	}
}
