package de.eq3.cbcs.server.core.otau.util;

import io.vertx.core.shareddata.Shareable;

/**
 * A firmware version major.minor.patch; as int <code>major &lt;&lt; 16 | minor &lt;&lt; 8 | patch</code> like the
 * devices' firmware versions.
 */
public class FirmwareVersion implements Shareable {

	private final int major;
	private final int minor;
	private final int patch;

	/**
	 * @param version
	 *            "major.minor.patch" as in the firmware store's info file
	 * @throws NumberFormatException
	 *             if it is not of that form
	 */
	public FirmwareVersion(String version) {
		String[] parts = version.trim().split("\\.");
		if (parts.length != 3) {
			throw new NumberFormatException("No firmware version: " + version);
		}
		major = Integer.parseInt(parts[0]) & 0xff;
		minor = Integer.parseInt(parts[1]) & 0xff;
		patch = Integer.parseInt(parts[2]) & 0xff;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getPatch() {
		return patch;
	}

	public int getVersionAsInt() {
		return major << 16 | minor << 8 | patch;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
