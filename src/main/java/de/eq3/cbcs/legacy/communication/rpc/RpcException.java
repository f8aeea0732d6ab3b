package de.eq3.cbcs.legacy.communication.rpc;

/**
 * An XML-RPC message that cannot be read or written.
 */
public class RpcException extends Exception {

	private static final long serialVersionUID = 1L;

	public RpcException(String message, Throwable cause) {
		super(message, cause);
	}
}
