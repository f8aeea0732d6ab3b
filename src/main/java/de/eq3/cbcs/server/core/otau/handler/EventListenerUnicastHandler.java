package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;

import io.vertx.core.Vertx;

import java.util.List;

/**
 * Update of one event-listening (burst) radio device that has just woken up: every frame to the device, answered, at once;
 * the frames carry the device's burst listener mode, so they go out on the radio module's OTAU interval.
 */
public class EventListenerUnicastHandler extends AbstractUpdateHandler {

	public EventListenerUnicastHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint, FirmwareImage image, DeviceType deviceType, byte updateId, List<HMIPDevice> devices) {
		super(vertx, accessPoint, image, deviceType, updateId, devices, 1, 0);
	}
}
