package de.eq3.cbcs.hmipcommand;

/**
 * Gets the connection data of the access point from the radio module.
 */
public class GetConnectionDataCommand extends ModuleCommand {

	private final byte[] accessPointNonce;
	private final byte[] accessPointWebSocketKey;

	public GetConnectionDataCommand(byte[] accessPointNonce, byte[] accessPointWebSocketKey) {
		super(CommandTypes.HM_GET_CONNECTION_DATA);
		this.accessPointNonce = accessPointNonce;
		this.accessPointWebSocketKey = accessPointWebSocketKey;
	}

	public byte[] getAccessPointNonce() {
		return accessPointNonce;
	}

	public byte[] getAccessPointWebSocketKey() {
		return accessPointWebSocketKey;
	}
}
