package de.eq3.cbcs.devicedescription;

/**
 * The role of a channel in links: none, sending (e.g. a key) or receiving (e.g. a switch).
 */
public enum LinkRole {

	NONE, SENDER, RECEIVER;
}
