package de.eq3.cbcs.protocol.hmip.mac;

public enum IPAddressExtensionControl  {

	FIRST_ROUTED;


}
