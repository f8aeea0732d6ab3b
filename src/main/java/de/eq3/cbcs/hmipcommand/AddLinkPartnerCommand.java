package de.eq3.cbcs.hmipcommand;

/**
 * Makes a device a link partner of the radio module (it then can talk to it), with its operation mode and its router
 * (000000: no router).
 */
public class AddLinkPartnerCommand extends ModuleCommand {

	private final byte[] ipAddress;
	private final int operationMode;
	private final byte[] routerAddress;

	public AddLinkPartnerCommand(byte[] ipAddress, int operationMode, byte[] routerAddress) {
		super(CommandTypes.HM_ADD_LINK_PARTNER);
		this.ipAddress = ipAddress;
		this.operationMode = operationMode;
		this.routerAddress = routerAddress == null ? new byte[3] : routerAddress;
	}

	public byte[] getIpAddress() {
		return ipAddress;
	}

	public byte[] getRouterAddress() {
		return routerAddress;
	}

	public int getOperationMode() {
		return operationMode;
	}
}
