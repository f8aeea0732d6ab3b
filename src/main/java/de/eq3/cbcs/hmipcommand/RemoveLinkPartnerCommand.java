package de.eq3.cbcs.hmipcommand;

/**
 * Removes a device from the link partners of the radio module.
 */
public class RemoveLinkPartnerCommand extends ModuleCommand {

	private final byte[] ipAddress;

	public RemoveLinkPartnerCommand(byte[] ipAddress) {
		super(CommandTypes.HM_REMOVE_LINK_PARTNER);
		this.ipAddress = ipAddress;
	}

	public byte[] getIpAddress() {
		return ipAddress;
	}
}
