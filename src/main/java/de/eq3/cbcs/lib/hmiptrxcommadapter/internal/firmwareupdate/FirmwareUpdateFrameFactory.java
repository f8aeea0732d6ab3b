/*
 * Parses a raw firmware-update frame. Byte 0 is the frame count, byte 1 the frame type and bytes 2
 * to 4 the address, and everything after the header is data. INFO frames go on to InfoFrame, which
 * splits that data into an SGTIN part and a bootloader version; every other known type becomes a
 * plain FirmwareUpdateFrame that holds the data as payload.
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate;

import java.util.EnumSet;

/**
 * Factory for {@link FirmwareUpdateFrame} objects.
 */
public class FirmwareUpdateFrameFactory {

	public static FirmwareUpdateFrame create(byte[] rawFrame) throws IllegalArgumentException {
		if (rawFrame.length < FirmwareUpdateFrame.HEADER_LENGTH) {
			throw new IllegalArgumentException("The received frame is to short for a firmware live update frame.");
		}

		final byte frameCount = rawFrame[0x00];
		final UpdateFrameType frameType = UpdateFrameType.fromValue(rawFrame[0x01]);
		// fromValue returning null means the second byte matches no UpdateFrameType.
		if (frameType == null) {
			throw new IllegalArgumentException("The update frame type has not the valid value of an InfoFrame. - " + rawFrame[0x01]);
		}
		final byte[] address = new byte[3];
		System.arraycopy(rawFrame, 0x02, address, 0x00, address.length);
		// A frame of exactly header length yields an empty data array, which the default branch
		// accepts but createInfoFrame rejects.
		final byte[] data = new byte[rawFrame.length - FirmwareUpdateFrame.HEADER_LENGTH];
		System.arraycopy(rawFrame, FirmwareUpdateFrame.HEADER_LENGTH, data, 0x00, data.length);

		switch (frameType) {
		case FRAMETYPE_INFO:
			return createInfoFrame(frameCount, address, data);

		default:
			final FirmwareUpdateFrame frame = new FirmwareUpdateFrame(frameCount, EnumSet.of(frameType), address);
			frame.payload.put(data);
			return frame;
		}
	}

	private static InfoFrame createInfoFrame(byte frameCount, byte[] address, byte[] data) {
		// At least 12 data bytes are needed (9 SGTIN plus 3 bootloader version); any further bytes
		// are ignored.
		if (data.length < InfoFrame.BOOTLOADER_VERSION_INDEX + InfoFrame.BOOTLOADER_VERSION_LENGTH) {
			throw new IllegalArgumentException("The received frame is to short for an InfoFrame of the live update.");
		}
		final byte[] sgtin = new byte[InfoFrame.SGTIN_LENGTH];
		final byte[] bootloaderVersion = new byte[InfoFrame.BOOTLOADER_VERSION_LENGTH];
		System.arraycopy(data, InfoFrame.SGTIN_INDEX, sgtin, 0x00, sgtin.length);
		System.arraycopy(data, InfoFrame.BOOTLOADER_VERSION_INDEX, bootloaderVersion, 0x00, bootloaderVersion.length);
		return new InfoFrame(frameCount, address, sgtin, bootloaderVersion);
	}
}
