package de.eq3.cbcs.protocol.hmip.networkmanagement;

public enum InclusionKeyMode  {

	VIA_DEVICE_MASTER_KEY, VIA_DEVICE_LOCAL_KEY;


}
