package de.eq3.cbcs.legacy.bidcos.rpc.internal;

public class ServiceMessage  {

	public ServiceMessage(String deviceId, String parameter) {
	}

	public String getDeviceId() {
		return null;
	}

	public static boolean isServiceMessageParameter(String parameter) {
		return false;
	}
}
