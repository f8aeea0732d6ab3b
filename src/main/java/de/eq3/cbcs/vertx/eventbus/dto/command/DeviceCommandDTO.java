/*
 * Base of the device commands: holds the routing fields shared by every command subclass and maps
 * them to and from a flat JsonObject. Each subclass overrides init and toJson and calls super
 * first, so the JSON grows key by key down the hierarchy and init reads the same keys back in the
 * same order.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

/**
 * Command for a device on {@code backend.command.hmip}: "command.type", "accesspoint.id", "device.id", "caller.id",
 * "request.id"; subclasses add their fields.
 */
public class DeviceCommandDTO implements ICommandDTO {

	private String accessPointId;
	private String deviceId;
	private String callerId;
	/**
	 * -1 marks a command with no request id; init restores -1 when "request.id" is absent.
	 */
	private int requestId = -1;
	private BackendCommandType commandType;

	public DeviceCommandDTO() {
	}

	public DeviceCommandDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendCommandType type) {
		this.accessPointId = accessPointId;
		this.deviceId = deviceId;
		this.callerId = callerId;
		this.requestId = requestId;
		this.commandType = type;
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getCallerId() {
		return callerId;
	}

	public int getRequestId() {
		return requestId;
	}

	public BackendCommandType getCommandType() {
		return commandType;
	}

	public void init(JsonObject json) {
		String type = json.getString("command.type");
		// The type travels by its enum name; a missing name stays null, while a name that is no
		// BackendCommandType constant makes valueOf throw IllegalArgumentException.
		commandType = type == null ? null : BackendCommandType.valueOf(type);
		accessPointId = json.getString("accesspoint.id");
		deviceId = json.getString("device.id");
		callerId = json.getString("caller.id");
		requestId = json.getInteger("request.id", -1);
	}

	public JsonObject toJson() {
		return new JsonObject().put("command.type", commandType == null ? null : commandType.name()).put("accesspoint.id", accessPointId)
				.put("device.id", deviceId).put("caller.id", callerId).put("request.id", requestId);
	}
}
