package de.eq3.cbcs.devicedescription;

import java.util.List;

public class ConfigurationDescription  {

	public List<ConfigurationParameter> getParameters() {
		return null;
	}

	public ConfigurationParameter getParameter(String name) {
		return null;
	}
}
