package de.eq3.cbcs.legacy.communication.rpc;

public class RpcRemoteException extends RuntimeException {

	private static final long serialVersionUID = 1L;


	public RpcRemoteException(String message, String faultString, int faultCode) {
		super(message);
	}
}
