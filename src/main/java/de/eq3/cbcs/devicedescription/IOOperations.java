package de.eq3.cbcs.devicedescription;

/**
 * The operations a parameter allows, as a bit set of READ, WRITE and EVENT.
 */
public class IOOperations {

	public static final byte READ = 1, WRITE = 2, EVENT = 4;

	private final byte value;

	public IOOperations(byte operations) {
		this.value = operations;
	}

	public byte getValue() {
		return value;
	}
}
