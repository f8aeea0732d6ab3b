package de.eq3.cbcs.devicedescription;

/**
 * Link types: a sender channel and a receiver channel can be linked when they share one.
 */
public enum LinkType {

	SWITCH;
}
