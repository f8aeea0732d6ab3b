package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;

public class InclusionMetadata  {

	public InclusionKeyMode getKeyMode() {
		return null;
	}
}
