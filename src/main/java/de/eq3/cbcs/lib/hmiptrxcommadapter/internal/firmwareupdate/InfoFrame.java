/*
 * Models an INFO firmware-update frame whose payload is a 9-byte SGTIN part followed by a 3-byte
 * bootloader version. It can be built from a complete raw frame, or from fields already split out,
 * as FirmwareUpdateFrameFactory does. Both ways fill the payload in SGTIN-then-version order,
 * which is what getSgtin relies on when it reads the SGTIN part back from the start.
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.apache.commons.lang.ArrayUtils;

/**
 * Firmware update frame of type INFO
 */
public class InfoFrame extends FirmwareUpdateFrame {
	public static final int SGTIN_INDEX = 0x00;
	public static final int SGTIN_LENGTH = 0x09;

	public static final int BOOTLOADER_VERSION_INDEX = 0x09;
	public static final int BOOTLOADER_VERSION_LENGTH = 0x03;

	public InfoFrame(byte[] rawFrame) throws IllegalArgumentException {
		// Only a raw frame of exactly 17 bytes is accepted, and 12 payload bytes are copied
		// starting at HEADER_LENGTH.
		if (rawFrame.length != 17) {
			throw new IllegalArgumentException("The received frame is no InfoFrame of the live update.");
		}

		final byte frameCount = rawFrame[0x00];
		final UpdateFrameType type = UpdateFrameType.fromValue(rawFrame[0x01]);
		if (!(type != null && type == UpdateFrameType.FRAMETYPE_INFO)) {
			throw new IllegalArgumentException("The update frame type has not the valid value of an InfoFrame.");
		}
		this.frameCount = frameCount;
		this.frameType = EnumSet.of(type);
		System.arraycopy(rawFrame, 0x02, this.address, 0x00, this.address.length);
		this.payload.put(rawFrame, HEADER_LENGTH + SGTIN_INDEX, SGTIN_LENGTH + BOOTLOADER_VERSION_LENGTH);
	}

	public InfoFrame(byte frameCount, byte[] address, byte[] sgtin, byte[] bootloaderVersion) {
		super(frameCount, EnumSet.of(UpdateFrameType.FRAMETYPE_INFO), address);
		// The payload is written sequentially, so the SGTIN must go in before the bootloader
		// version to match SGTIN_INDEX and BOOTLOADER_VERSION_INDEX.
		setSgtinPart(sgtin);
		setBootloaderVersion(bootloaderVersion);
	}

	private void setSgtinPart(byte[] sgtin) {
		this.payload.put(sgtin);
	}

	/**
	 * Returns the real SGTIN of the device.
	 * 
	 * @return address and SGTIN part of the payload, in reversed byte order
	 */
	public byte[] getSgtin() {
		// Reads from a copy of the backing array, so the payload's own position is untouched. The
		// address is placed before the 9 SGTIN bytes and the whole array is then reversed, e.g.
		// address A1 A2 A3 and SGTIN S1..S9 give S9..S1 A3 A2 A1.
		final ByteBuffer payloadCopy = ByteBuffer.allocate(this.payload.capacity());
		payloadCopy.put(this.payload.array());
		final byte[] sgtinPart = new byte[SGTIN_LENGTH];
		payloadCopy.rewind();
		payloadCopy.get(sgtinPart, 0x00, SGTIN_LENGTH);
		final byte[] realSgtinOfDevice = ArrayUtils.addAll(getAddress(), sgtinPart);
		ArrayUtils.reverse(realSgtinOfDevice);
		return realSgtinOfDevice;
	}

	private void setBootloaderVersion(byte[] bootloaderVersion) {
		// Copies only the first 3 bytes; a shorter array makes put throw
		// IndexOutOfBoundsException.
		this.payload.put(bootloaderVersion, 0x00, BOOTLOADER_VERSION_LENGTH);
	}
}
