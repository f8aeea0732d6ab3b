package de.eq3.cbcs.legacy.communication.rpc;

/**
 * An XML-RPC fault: thrown by a service method to answer with this fault, or by a client when the remote side
 * answered with it.
 */
public class RpcRemoteException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String faultString;
	private final int faultCode;

	public RpcRemoteException(String message, String faultString, int faultCode) {
		super(message);
		this.faultString = faultString;
		this.faultCode = faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public int getFaultCode() {
		return faultCode;
	}
}
