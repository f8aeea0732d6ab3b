package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;

/**
 * Gets the inclusion data (keys) for a joining device, from the radio module or locally (KeyServer.Mode).
 */
public class GetInclusionDataCommand extends ModuleCommand {

	private final DeviceInclusionRequestFrame inclusionRequest;

	public GetInclusionDataCommand(DeviceInclusionRequestFrame inclusionRequest) {
		super(CommandTypes.HM_GET_INCLUSION_DATA);
		this.inclusionRequest = inclusionRequest;
	}

	public DeviceInclusionRequestFrame getInclusionRequest() {
		return inclusionRequest;
	}
}
