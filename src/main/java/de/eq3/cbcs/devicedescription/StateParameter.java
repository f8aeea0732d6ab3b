package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.protocol.hmip.application.DirectExecutionDataType;
import de.eq3.cbcs.protocol.hmip.application.StatusDataType;

public class StateParameter extends AbstractParameter {

	/**
	 * @return the status data type that carries this parameter in a device's status frame, or null
	 */
	public StatusDataType getStatusDataType() {
		return null;
	}

	/**
	 * @return the direct execution data type that sets this parameter on a device, or null
	 */
	public DirectExecutionDataType getCommandDataType() {
		return null;
	}
}
