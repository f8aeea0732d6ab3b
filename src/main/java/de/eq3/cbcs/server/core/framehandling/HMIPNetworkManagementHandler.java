package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import io.vertx.core.Vertx;

public class HMIPNetworkManagementHandler  {

	public static void handleNetworkManagementFrame(ShareableHMIPAccessPoint accessPoint, IHomeMaticIPFrame frame, Vertx vertx) {
	}
}
