package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.CentralDeviceCommandNotificationDTO;

import io.vertx.core.Vertx;

import java.util.Collections;

/**
 * Publishes a key press of the virtual remote control as CENTRAL_DEVICE_COMMAND on
 * "central.device.command.subsystems" (device id = access point id), so that LegacyNotificationHandler delivers it to
 * the clients as event on the remote's channel.
 */
public class VRCLegacyApiNotificationHandler {

	private final String accessPointId;
	private final Vertx vertx;

	public VRCLegacyApiNotificationHandler(String accessPointId, Vertx vertx) {
		this.accessPointId = accessPointId;
		this.vertx = vertx;
	}

	public void sendEvent(int requestId, int channelIndex, String valueKey, Object value) throws DeviceNotFoundException {
		CentralDeviceCommandNotificationDTO event = new CentralDeviceCommandNotificationDTO(accessPointId, accessPointId, channelIndex,
				LegacyNotificationHandler.CALLER_ID_LEGACY, requestId, BackendNotificationType.CENTRAL_DEVICE_COMMAND,
				Collections.singletonMap(valueKey, value));
		vertx.eventBus().publish("central.device.command.subsystems", event.toJson());
	}
}
