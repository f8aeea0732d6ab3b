package de.eq3.cbcs.devicemanagement;

public interface IParameterValue  {

	Object getValue();

	long getTimestamp();
}
