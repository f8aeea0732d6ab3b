package de.eq3.cbcs.devicedescription;

import java.util.List;

/**
 * The state parameters (VALUES) of a channel type.
 */
public class StateDescription {

	private final List<StateParameter> parameters;

	public StateDescription(List<StateParameter> parameters) {
		this.parameters = parameters;
	}

	public List<StateParameter> getParameters() {
		return parameters;
	}
}
