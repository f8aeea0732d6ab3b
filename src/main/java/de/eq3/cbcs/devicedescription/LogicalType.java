package de.eq3.cbcs.devicedescription;

/**
 * The type of a parameter's logical value.
 */
public enum LogicalType {

	ACTION, BOOLEAN, ENUM, FLOAT, INTEGER, LONG, STRING;
}
