package de.eq3.cbcs.hmipcommand;

/**
 * Sets the radio address of the radio module (the writer's hook for it; no transaction task sends it).
 */
public abstract class SetIPAddressCommand implements ICommand {

	/**
	 * The radio address to set, as raw bytes (see the class comment).
	 */
	public abstract byte[] getIPAddress();
}
