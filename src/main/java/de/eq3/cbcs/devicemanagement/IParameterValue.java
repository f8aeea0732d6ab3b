package de.eq3.cbcs.devicemanagement;

/**
 * A value of a channel with the time it was set (milliseconds since the epoch).
 */
public interface IParameterValue {

	Object getValue();

	long getTimestamp();
}
