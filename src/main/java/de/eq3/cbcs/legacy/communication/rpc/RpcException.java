package de.eq3.cbcs.legacy.communication.rpc;

public class RpcException extends Exception {

	private static final long serialVersionUID = 1L;

}
