package de.eq3.cbcs.lib.communicationadapter;

/**
 * How a frame is sent: plainly, after a wake-up burst, or three times after a burst each.
 */
public enum BurstMode {

	/**
	 * The writer maps burst listener modes to Burst or TrippleBurst and all others to Normal.
	 */
	Normal, Burst, TrippleBurst;
}
