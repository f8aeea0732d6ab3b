/*
 * Builds the frame that starts a firmware update: the superclass gets the update-init type and
 * address, a broadcast flag adds a second type, and the nonce fills the payload.
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate;

import java.util.EnumSet;

/**
 * Frame to initialize a firmware update
 */
public class UpdateInitFrame extends FirmwareUpdateFrame {
	private static final int NONCE_INDEX = 0x00;
	public static final int NONCE_LENGTH = 0x09;

	public UpdateInitFrame(byte frameCount, byte[] address, byte[] nonce, boolean isBroadcast) {
		super(frameCount, EnumSet.of(UpdateFrameType.FRAMETYPE_UPDATE_INIT), address);
		if (isBroadcast) {
			// Broadcast frames carry both the init and broadcast types in frameType.
			this.frameType.add(UpdateFrameType.FRAMETYPE_BC);
		}
		setNonce(nonce);
	}

	private void setNonce(byte[] nonce) {
		// Only the first NONCE_LENGTH (9) bytes of nonce are written; any extra bytes are ignored.
		this.payload.put(nonce, 0x00, NONCE_LENGTH);
	}
}
