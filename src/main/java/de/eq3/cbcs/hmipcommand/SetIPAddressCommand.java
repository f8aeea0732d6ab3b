package de.eq3.cbcs.hmipcommand;

public abstract class SetIPAddressCommand implements ICommand {

	public byte[] getIPAddress() {
		return null;
	}
}
