package de.eq3.cbcs.hmipcommand;

/**
 * Sets the radio address of the radio module.
 */
public class SetIPAddressCommand extends ModuleCommand {

	private final byte[] ipAddress;

	public SetIPAddressCommand(byte[] ipAddress) {
		super(CommandTypes.HM_SET_ADDRESS);
		this.ipAddress = ipAddress;
	}

	public byte[] getIPAddress() {
		return ipAddress;
	}
}
