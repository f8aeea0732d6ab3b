package de.eq3.cbcs.devicedescription;

import java.util.List;

/**
 * The configuration parameters of a channel type (MASTER or LINK) or of a device (SERVICE).
 */
public class ConfigurationDescription {

	private final List<ConfigurationParameter> parameters;

	public ConfigurationDescription(List<ConfigurationParameter> parameters) {
		this.parameters = parameters;
	}

	public List<ConfigurationParameter> getParameters() {
		return parameters;
	}

	/**
	 * @return the parameter of that name, or null
	 */
	public ConfigurationParameter getParameter(String name) {
		for (ConfigurationParameter parameter : parameters) {
			if (parameter.getName().equals(name)) {
				return parameter;
			}
		}
		return null;
	}
}
