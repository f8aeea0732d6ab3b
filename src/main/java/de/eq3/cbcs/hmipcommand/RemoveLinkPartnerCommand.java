package de.eq3.cbcs.hmipcommand;

public abstract class RemoveLinkPartnerCommand implements ICommand {

	public byte[] getIpAddress() {
		return null;
	}
}
