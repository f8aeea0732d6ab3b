package de.eq3.cbcs.protocol.hmip.networkmanagement;

/**
 * When a device listens to the radio; its value is the operation mode the radio module gets for a link partner.
 */
public enum ListenerMode {

	PERMANENT_LISTENER, PERMANENT_LISTENER_WIRED, SINGLE_BURST_LISTENER, TRIPLE_BURST_LISTENER, CYCLIC_AND_SINGLE_BURST_LISTENER, CYCLIC_AND_TRIPLE_BURST_LISTENER;

	public int getValue() {
		return ordinal();
	}

	/**
	 * @return true if the device does not always listen (it has to be woken up by a burst or is reached at its cyclic wake-up)
	 */
	public boolean isNonPermanentListener() {
		return this != PERMANENT_LISTENER && this != PERMANENT_LISTENER_WIRED;
	}
}
