package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;

import io.vertx.core.Vertx;

import java.util.List;

/**
 * Update of one wired device: every frame to the device, answered, <code>frameDelay</code> ms apart.
 */
public class WiredUnicastHandler extends AbstractUpdateHandler {

	public WiredUnicastHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint, FirmwareImage image, DeviceType deviceType, byte updateId, List<HMIPDevice> devices, long frameDelay) {
		super(vertx, accessPoint, image, deviceType, updateId, devices, 1, frameDelay);
	}
}
