package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;

import io.vertx.core.shareddata.Shareable;

import java.io.IOException;

public class LegacyBackendClient implements Shareable {

	public LegacyBackendClient(String httpUrl, String interfaceId) {
	}

	/**
	 * Calls a method of the client over XML-RPC and returns its result.
	 */
	public Object call(String methodName, Object... params) throws IOException, RpcException {
		return null;
	}

	public String getHttpURL() {
		return null;
	}

	public int getRetryCount() {
		return 0;
	}
}
