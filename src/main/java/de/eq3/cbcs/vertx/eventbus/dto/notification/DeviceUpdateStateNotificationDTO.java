/*
 * Adds two firmware update states to the device notification as plain strings under "update.state"
 * and "live.update.state", with no check against a fixed set of names.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

/** DEVICE_UPDATE_STATE_CHANGED: the firmware update states of a device by name ("update.state", "live.update.state"). */
public class DeviceUpdateStateNotificationDTO extends DeviceNotificationDTO {

	private String updateState;
	private String liveUpdateState;

	public DeviceUpdateStateNotificationDTO() {
	}

	public DeviceUpdateStateNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType type,
			String updateState, String liveUpdateState) {
		super(accessPointId, deviceId, callerId, requestId, type);
		this.updateState = updateState;
		this.liveUpdateState = liveUpdateState;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// Absent keys leave the states null, and toJson writes them back as explicit nulls.
		updateState = json.getString("update.state");
		liveUpdateState = json.getString("live.update.state");
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("update.state", updateState).put("live.update.state", liveUpdateState);
	}
}
