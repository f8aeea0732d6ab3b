package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import io.vertx.core.Vertx;

public class HMIPApplicationHandler  {

	public static void handleApplicationFrame(ShareableHMIPAccessPoint accessPoint, IHomeMaticIPFrame frame, byte[] rawData, long timestamp, Vertx vertx, boolean notifyUnchangedStatus, int rssiDevice, boolean notifyChannelStatusAtomic, boolean notifyChannelStatusTransaction) {
	}
}
