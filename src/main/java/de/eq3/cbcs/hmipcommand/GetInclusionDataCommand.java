package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;

public abstract class GetInclusionDataCommand implements ICommand {

	public DeviceInclusionRequestFrame getInclusionRequest() {
		return null;
	}
}
