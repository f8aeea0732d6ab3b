package de.eq3.cbcs.devicedescription;

import java.util.List;

public class StateDescription  {

	public List<StateParameter> getParameters() {
		return null;
	}
}
