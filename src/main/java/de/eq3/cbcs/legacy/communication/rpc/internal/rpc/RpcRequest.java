package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

/**
 * A method call: the method name and its parameters.
 */
public class RpcRequest {

	private final String methodName;
	private final Object[] params;

	public RpcRequest(String methodName, Object... params) {
		this.methodName = methodName;
		// The array is kept as given, not copied: later changes to it show through getParams.
		this.params = params;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getParams() {
		return params;
	}
}
