package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;

/**
 * Priority of a transaction; the lower the value, the earlier it runs. AS_SOON_AS_POSSIBLE transactions (to permanent
 * listeners) suspend a running transaction of lower priority (TransactionManager's fast lane).
 */
public enum TransactionPriority {

	/** Devices that always listen */
	AS_SOON_AS_POSSIBLE(0),
	/** Devices that have to be woken up or are reached at their wake-up */
	NON_PERMANENT_LISTENER(1),
	/** Firmware delivery in the background */
	BACKGROUND(2);

	private final int value;

	TransactionPriority(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static TransactionPriority getByListenerMode(ListenerMode mode) {
		return mode.isNonPermanentListener() ? NON_PERMANENT_LISTENER : AS_SOON_AS_POSSIBLE;
	}
}
