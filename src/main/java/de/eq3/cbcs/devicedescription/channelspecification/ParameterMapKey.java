package de.eq3.cbcs.devicedescription.channelspecification;

/**
 * Key of a configuration parameter in ConfigurationParameterFactory's list: parameter id and variant
 * ("default", or e.g. the calendar label).
 */
public class ParameterMapKey {

	private final String parameterId;
	private final String variant;

	public ParameterMapKey(String parameterId, String variant) {
		this.parameterId = parameterId;
		this.variant = variant;
	}

	public String getVariant() {
		return variant;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ParameterMapKey && parameterId.equals(((ParameterMapKey) o).parameterId)
				&& variant.equals(((ParameterMapKey) o).variant);
	}

	@Override
	public int hashCode() {
		return parameterId.hashCode() * 31 + variant.hashCode();
	}
}
