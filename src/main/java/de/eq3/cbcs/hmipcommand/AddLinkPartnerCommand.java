package de.eq3.cbcs.hmipcommand;

public abstract class AddLinkPartnerCommand implements ICommand {

	public byte[] getIpAddress() {
		return null;
	}

	public byte[] getRouterAddress() {
		return null;
	}

	public int getOperationMode() {
		return 0;
	}
}
