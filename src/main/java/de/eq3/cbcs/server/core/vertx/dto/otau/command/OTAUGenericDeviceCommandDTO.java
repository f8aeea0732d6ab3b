/*
 * Carries a firmware update command for one device, together with the caller id and request id
 * that let a reply be matched to its request. The base class writes and reads the command type,
 * and this class adds four fields under their own keys. init reverses toJson key by key.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.command;

import io.vertx.core.json.JsonObject;

/**
 * Command about one device ("accesspoint.id", "device.id") on behalf of a caller ("caller.id", "request.id"), e.g.
 * FIRMWARE_UPDATE_COMMAND_START_UPDATE or FIRMWARE_UPDATE_COMMAND_CHECK_SINGLE_DEVICE.
 */
public class OTAUGenericDeviceCommandDTO extends OTAUBaseCommandDTO {

	private String accessPointId;
	private String deviceId;
	private String callerId;
	/**
	 * -1 stands for "no request id", so an object made with the no-arg constructor and one read
	 * from JSON without "request.id" hold the same value.
	 */
	private int requestId = -1;

	public OTAUGenericDeviceCommandDTO() {
	}

	/**
	 * The command type is passed in rather than fixed, so one class serves every per-device
	 * command type.
	 */
	public OTAUGenericDeviceCommandDTO(OTAUCommandType commandType, String accessPointId, String deviceId, String callerId, int requestId) {
		super(commandType);
		this.accessPointId = accessPointId;
		this.deviceId = deviceId;
		this.callerId = callerId;
		this.requestId = requestId;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		accessPointId = json.getString("accesspoint.id");
		deviceId = json.getString("device.id");
		callerId = json.getString("caller.id");
		// A missing key reads as -1, the same as the field's initial value.
		requestId = json.getInteger("request.id", -1);
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("accesspoint.id", accessPointId).put("device.id", deviceId).put("caller.id", callerId)
				.put("request.id", requestId);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public String getCallerId() {
		return callerId;
	}

	public int getRequestId() {
		return requestId;
	}
}
