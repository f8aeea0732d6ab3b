package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import io.vertx.core.json.JsonObject;

public class NotificationUtil  {

	public static RpcRemoteException getRpcRemoteException(Exception cause) {
		return null;
	}

	public static RpcRemoteException getRpcRemoteException(JsonObject response) {
		return null;
	}

	public static RpcRemoteException getUnknownParamsetRpcRemoteException(String paramset) {
		return null;
	}

	public static RpcRemoteException getUnknownParameterValueRpcRemoteException(String valueKey, boolean unknownParameter) {
		return null;
	}

	public static RpcRemoteException getDeviceExpectedException() {
		return null;
	}
}
