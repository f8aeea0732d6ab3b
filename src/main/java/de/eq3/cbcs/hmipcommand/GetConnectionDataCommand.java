package de.eq3.cbcs.hmipcommand;

/**
 * Gets the connection data of the access point from the radio module (the writer's hook for it; no transaction task
 * sends it).
 */
public abstract class GetConnectionDataCommand implements ICommand {

	/**
	 * Abstract accessors only: the subclass decides where nonce and key bytes come from.
	 */
	public abstract byte[] getAccessPointNonce();

	public abstract byte[] getAccessPointWebSocketKey();
}
