package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import io.vertx.core.Vertx;

public class VRCLegacyApiNotificationHandler  {

	public VRCLegacyApiNotificationHandler(String accessPointId, Vertx vertx) {
	}

	public void sendEvent(int requestId, int channelIndex, String valueKey, Object value) throws DeviceNotFoundException {
	}
}
