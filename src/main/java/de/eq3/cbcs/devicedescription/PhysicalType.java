package de.eq3.cbcs.devicedescription;

/**
 * The type of a parameter's raw value on the device.
 */
public enum PhysicalType {

	INTEGER;
}
