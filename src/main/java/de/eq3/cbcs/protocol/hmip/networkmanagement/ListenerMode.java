package de.eq3.cbcs.protocol.hmip.networkmanagement;

public enum ListenerMode  {

	PERMANENT_LISTENER, PERMANENT_LISTENER_WIRED, SINGLE_BURST_LISTENER, TRIPLE_BURST_LISTENER, CYCLIC_AND_SINGLE_BURST_LISTENER, CYCLIC_AND_TRIPLE_BURST_LISTENER;



	public int getValue() {
		return 0;
	}

	public boolean isNonPermanentListener() {
		return false;
	}
}
