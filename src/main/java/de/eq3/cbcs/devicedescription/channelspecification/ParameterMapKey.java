package de.eq3.cbcs.devicedescription.channelspecification;

public class ParameterMapKey  {

	public ParameterMapKey(String parameterId, String variant) {
	}
}
