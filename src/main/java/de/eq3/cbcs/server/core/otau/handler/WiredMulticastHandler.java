package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;

import io.vertx.core.Vertx;

import java.util.Set;

/**
 * Update of several wired devices of one type: DATA frames to all devices, <code>frameDelay</code> ms apart, every
 * <code>checkInterval</code>-th one to each device, answered.
 */
public class WiredMulticastHandler extends AbstractUpdateHandler {

	public WiredMulticastHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint, FirmwareImage image, DeviceType deviceType, byte updateId, Set<HMIPDevice> devices, int checkInterval, long frameDelay) {
		super(vertx, accessPoint, image, deviceType, updateId, devices, checkInterval, frameDelay);
	}
}
