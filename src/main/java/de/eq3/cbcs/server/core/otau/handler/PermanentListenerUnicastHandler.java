package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;

import io.vertx.core.Vertx;

import java.util.List;

/**
 * Update of one permanently listening radio device: every frame to the device, answered, at once.
 */
public class PermanentListenerUnicastHandler extends AbstractUpdateHandler {

	public PermanentListenerUnicastHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint, FirmwareImage image, DeviceType deviceType, byte updateId, List<HMIPDevice> devices) {
		super(vertx, accessPoint, image, deviceType, updateId, devices, 1, 0);
	}
}
