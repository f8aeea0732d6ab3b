package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import io.vertx.core.Vertx;
import java.util.Set;

public class PermanentListenerMulticastHandler extends AbstractUpdateHandler {

	public PermanentListenerMulticastHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint, FirmwareImage image, DeviceType deviceType, byte updateId, Set<HMIPDevice> devices, int checkInterval) {
	}
}
