package de.eq3.cbcs.server.core.otau.util;

import io.vertx.core.shareddata.Shareable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A firmware image from the firmware store: its version, its data and its MAC. The MAC is the first
 * {@link #MAC_LENGTH} bytes of the SHA-256 digest of the data; the UPDATE_DO frame carries it so that the device
 * installs only the image it received.
 */
public class FirmwareImage implements Shareable {

	private static final int MAC_LENGTH = 4;

	private final FirmwareVersion version;
	private final byte[] data;
	private final byte[] firmwareMac;

	public FirmwareImage(FirmwareVersion version, byte[] data) {
		this.version = version;
		this.data = data;
		try {
			this.firmwareMac = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(data), MAC_LENGTH);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public FirmwareVersion getVersion() {
		return version;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getFirmwareMac() {
		return firmwareMac;
	}
}
