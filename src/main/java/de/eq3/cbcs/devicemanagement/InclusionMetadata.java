package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;

/**
 * What the inclusion whitelist of an access point knows of a device that may be taught in: its key mode and device
 * type label.
 */
public class InclusionMetadata {

	private final InclusionKeyMode keyMode;
	private final String deviceTypeLabel;

	public InclusionMetadata(InclusionKeyMode keyMode, String deviceTypeLabel) {
		this.keyMode = keyMode;
		this.deviceTypeLabel = deviceTypeLabel;
	}

	public InclusionKeyMode getKeyMode() {
		return keyMode;
	}

	public String getDeviceTypeLabel() {
		return deviceTypeLabel;
	}
}
