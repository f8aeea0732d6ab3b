package de.eq3.cbcs.server.core.vertx.dto.otau.response;

import io.vertx.core.json.JsonObject;

/**
 * DEVICE_ABORTED: the handler gave up one of its devices ("device.id") and goes on with the others.
 */
public class OTAUDeviceAbortedHandlerResponse extends OTAUBaseHandlerResponseDTO {

	private String deviceId;

	public OTAUDeviceAbortedHandlerResponse() {
	}

	public OTAUDeviceAbortedHandlerResponse(String handlerId, String deviceId) {
		super(handlerId, OTAUHandlerResponseCode.DEVICE_ABORTED);
		this.deviceId = deviceId;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		deviceId = json.getString("device.id");
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("device.id", deviceId);
	}

	public String getDeviceID() {
		return deviceId;
	}
}
