/*
 * Adds the duty cycle of an access point as a float under "accesspoint.dutycycle" to the base
 * notification fields.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

/** DUTY_CYCLE_EVENT: the duty cycle of an access point in percent ("accesspoint.dutycycle"). */
public class AccessPointDutyCycleNotificationDTO extends AccessPointNotificationDTO {

	private float dutyCycle;

	public AccessPointDutyCycleNotificationDTO() {
	}

	public AccessPointDutyCycleNotificationDTO(String accessPointId, String callerId, int requestId, BackendNotificationType type,
			float dutyCycle) {
		super(accessPointId, callerId, requestId, type);
		this.dutyCycle = dutyCycle;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// An absent value reads as 0f, the same as a no-arg instance.
		dutyCycle = json.getFloat("accesspoint.dutycycle", 0f);
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("accesspoint.dutycycle", dutyCycle);
	}
}
