/*
 * Adds one flag to the device command for DEVICE_EXCLUDE, written and read under "send.request".
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

/** DEVICE_EXCLUDE: whether the exclusion request is sent to the device ("send.request") or the device is only forgotten. */
public class DeviceExclusionCommandDTO extends DeviceCommandDTO {

	private boolean sendRequest;

	public DeviceExclusionCommandDTO() {
	}

	public DeviceExclusionCommandDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendCommandType type,
			boolean sendRequest) {
		super(accessPointId, deviceId, callerId, requestId, type);
		this.sendRequest = sendRequest;
	}

	public void setSendRequest(boolean sendRequest) {
		this.sendRequest = sendRequest;
	}

	public boolean isSendRequest() {
		return sendRequest;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// An absent flag reads as true, while a no-arg instance starts with false until init or
		// setSendRequest runs; a message without the key thus asks for the request to be sent.
		sendRequest = json.getBoolean("send.request", true);
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("send.request", sendRequest);
	}
}
