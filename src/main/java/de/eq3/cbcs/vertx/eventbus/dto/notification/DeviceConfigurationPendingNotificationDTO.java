/*
 * Adds one flag to the device notification, under "configuration.pending", telling whether a
 * configuration still waits for transmission.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

/** DEVICE_CONFIGURATION_PENDING_CHANGED: whether a configuration of the device waits for transmission ("configuration.pending"). */
public class DeviceConfigurationPendingNotificationDTO extends DeviceNotificationDTO {

	private boolean configurationPending;

	public DeviceConfigurationPendingNotificationDTO() {
	}

	public DeviceConfigurationPendingNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId,
			BackendNotificationType type, boolean configurationPending) {
		super(accessPointId, deviceId, callerId, requestId, type);
		this.configurationPending = configurationPending;
	}

	public boolean getConfigurationPending() {
		return configurationPending;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// An absent flag reads as false, matching a no-arg instance; toJson always writes the key,
		// so a round trip keeps the value.
		configurationPending = json.getBoolean("configuration.pending", false);
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("configuration.pending", configurationPending);
	}
}
