package de.eq3.cbcs.devicedescription;

public class IOOperations  {

	public static final byte READ = 1, WRITE = 2, EVENT = 4;

	public IOOperations(byte operations) {
	}

	public byte getValue() {
		return 0;
	}
}
