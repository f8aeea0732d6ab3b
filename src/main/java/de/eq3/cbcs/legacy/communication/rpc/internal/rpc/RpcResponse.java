/*
 * Immutable answer built by one of two constructors, a result or a fault. isFault tells a fault
 * apart from a null result; a result carries fault code 0 and a null fault string.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

/**
 * The answer to a method call: a result (null for none) or a fault.
 */
public class RpcResponse {

	private final Object result;
	private final boolean fault;
	private final int faultCode;
	private final String faultString;

	public RpcResponse(Object result) {
		this.result = result;
		this.fault = false;
		this.faultCode = 0;
		this.faultString = null;
	}

	public RpcResponse(int faultCode, String faultString) {
		this.result = null;
		this.fault = true;
		this.faultCode = faultCode;
		this.faultString = faultString;
	}

	public Object getResult() {
		return result;
	}

	public boolean isFault() {
		return fault;
	}

	public int getFaultCode() {
		return faultCode;
	}

	public String getFaultString() {
		return faultString;
	}
}
