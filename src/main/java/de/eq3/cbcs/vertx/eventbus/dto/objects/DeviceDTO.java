/*
 * Describes one device inside notifications and maps it to and from a JsonObject, nesting a
 * DeviceTypeDTO under "device.type" and a DeviceDescDTO under "device.desc". Notification DTOs
 * such as AccessPointDevicesNotificationDTO create it empty, call init per array element, and call
 * toJson to build their arrays.
 */
package de.eq3.cbcs.vertx.eventbus.dto.objects;

import io.vertx.core.json.JsonObject;

/** A device in notifications: id ("device.id"), type and description (nested), firmware versions and states by name. */
public class DeviceDTO {

	private String deviceId;
	private DeviceTypeDTO deviceType;
	private DeviceDescDTO deviceDesc;
	private int firmwareVersion;
	private int availableFirmwareVersion;
	private String inclusionState;
	private String updateState;

	public DeviceDTO() {
	}

	public DeviceDTO(String deviceId, DeviceTypeDTO deviceType, DeviceDescDTO deviceDesc, int firmwareVersion, int availableFirmwareVersion,
			String inclusionState, String updateState) {
		this.deviceId = deviceId;
		this.deviceType = deviceType;
		this.deviceDesc = deviceDesc;
		this.firmwareVersion = firmwareVersion;
		this.availableFirmwareVersion = availableFirmwareVersion;
		this.inclusionState = inclusionState;
		this.updateState = updateState;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void init(JsonObject json) {
		deviceId = json.getString("device.id");
		JsonObject type = json.getJsonObject("device.type");
		// Nested objects are built only when present; an absent or null key leaves the field as it
		// was, which on a fresh DTO is null, and toJson then writes null.
		if (type != null) {
			deviceType = new DeviceTypeDTO();
			deviceType.init(type);
		}
		JsonObject desc = json.getJsonObject("device.desc");
		if (desc != null) {
			deviceDesc = new DeviceDescDTO();
			deviceDesc.init(desc);
		}
		// Absent versions read as 0; absent state names read as null.
		firmwareVersion = json.getInteger("firmware.version", 0);
		availableFirmwareVersion = json.getInteger("firmware.version.available", 0);
		inclusionState = json.getString("inclusion.state");
		updateState = json.getString("update.state");
	}

	public JsonObject toJson() {
		return new JsonObject().put("device.id", deviceId).put("device.type", deviceType == null ? null : deviceType.toJson())
				.put("device.desc", deviceDesc == null ? null : deviceDesc.toJson()).put("firmware.version", firmwareVersion)
				.put("firmware.version.available", availableFirmwareVersion).put("inclusion.state", inclusionState)
				.put("update.state", updateState);
	}
}
