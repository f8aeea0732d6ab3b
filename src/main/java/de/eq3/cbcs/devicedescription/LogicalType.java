package de.eq3.cbcs.devicedescription;

public enum LogicalType  {

	ACTION, BOOLEAN, ENUM, FLOAT, INTEGER, LONG, STRING;


}
