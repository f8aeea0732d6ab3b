package de.eq3.cbcs.hmipcommand;

public abstract class GetConnectionDataCommand implements ICommand {

	public byte[] getAccessPointNonce() {
		return null;
	}

	public byte[] getAccessPointWebSocketKey() {
		return null;
	}
}
