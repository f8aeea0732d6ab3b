package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;

public enum TransactionPriority  {

	AS_SOON_AS_POSSIBLE;



	public int getValue() {
		return 0;
	}

	public static TransactionPriority getByListenerMode(ListenerMode mode) {
		return null;
	}
}
