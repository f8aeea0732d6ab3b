package de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate;

public enum UpdateFrameType  {

	FRAMETYPE_INFO, FRAMETYPE_UPDATE_INIT, FRAMETYPE_BC;



	public static UpdateFrameType fromValue(byte value) {
		return null;
	}
}
