package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.icmp.ICMPFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import io.vertx.core.Vertx;

public class CompressedICMPHandler  {

	public static void handleCompressedICMPFrame(ShareableHMIPAccessPoint accessPoint, ICMPFrame frame, Vertx vertx) {
	}
}
