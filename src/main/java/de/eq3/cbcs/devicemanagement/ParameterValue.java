/*
 * Pairs one channel value with its timestamp in final fields; HMIPChannel stores a new instance on
 * every set instead of changing one.
 */
package de.eq3.cbcs.devicemanagement;

/**
 * An immutable channel value with its time stamp.
 */
public class ParameterValue implements IParameterValue {

	private final Object value;
	private final long timestamp;

	public ParameterValue(Object value, long timestamp) {
		this.value = value;
		this.timestamp = timestamp;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}
}
