package de.eq3.cbcs.devicemanagement;

/**
 * A link change still to be transmitted to the device (null on a LinkPartner: none).
 */
public enum LinkState {

	TO_BE_ADDED, TO_BE_ADDED_AND_CONFIGURED, TO_BE_CONFIGURED, TO_BE_REMOVED;
}
