package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;

public class AnnotationAwareRpcHandler  {

	public AnnotationAwareRpcHandler() {
	}

	public void addService(Object service) {
	}

	public RpcResponse execute(RpcRequest request) throws RpcException {
		return null;
	}
}
