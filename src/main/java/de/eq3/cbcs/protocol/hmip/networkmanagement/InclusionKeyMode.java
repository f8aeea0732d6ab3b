package de.eq3.cbcs.protocol.hmip.networkmanagement;

/**
 * Key with which the network key is handed to a joining device.
 */
public enum InclusionKeyMode {

	VIA_DEVICE_MASTER_KEY, VIA_DEVICE_LOCAL_KEY;
}
