/*
 * Removes an excluded device from the in-memory state and from its saved file. The consumer reacts
 * only to DEVICE_EXCLUDED, looks the access point up in the shared LocalMap and calls
 * removeDevice. removeDevice is static so that other code can call it directly. It clears the
 * access point's device map, then the shared device map, and then sends the persistence delete
 * command without waiting for the reply.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

/**
 * Forgets excluded devices: on DEVICE_EXCLUDED (backend.notification.hmip) the device leaves its access point's device
 * map and the shared device map, and its saved data is deleted.
 */
public class AccessPointCleanupSubsystem extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(AccessPointCleanupSubsystem.class);

	@Override
	public void start() throws Exception {
		super.start();
		vertx.eventBus().<JsonObject> consumer("backend.notification.hmip", message -> {
			DeviceNotificationDTO notification = new DeviceNotificationDTO();
			notification.init(message.body());
			if (notification.getNotificationType() == BackendNotificationType.DEVICE_EXCLUDED) {
				// If the access point id is unknown, get returns null; removeDevice still clears
				// the shared device map and deletes the saved file.
				removeDevice(vertx, vertx.sharedData().<String, ShareableHMIPAccessPoint> getLocalMap("devicemanagement.hmip.accesspoints")
						.get(notification.getAccessPointId()), notification.getDeviceId());
			}
		});
	}

	public static void removeDevice(Vertx vertx, ShareableHMIPAccessPoint accessPoint, String deviceId) {
		// The null check keeps the log line from throwing when the access point is unknown.
		logger.info("AP {}: device {} removed", accessPoint == null ? null : accessPoint.getID(), deviceId);
		if (accessPoint != null) {
			accessPoint.getDeviceMap().remove(deviceId);
		}
		vertx.sharedData().getLocalMap("devicemanagement.hmip.devices").remove(deviceId);
		// This is sent without a reply handler, so a failed delete shows up only in the
		// persistence worker's log.
		vertx.eventBus().send("persistence.hmip",
				new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_DELETE_DEVICE, deviceId).toJson());
	}
}
