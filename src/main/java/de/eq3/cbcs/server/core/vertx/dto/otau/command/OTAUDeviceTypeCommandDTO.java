/*
 * Serializes the command that asks for a firmware check of every device of one type. It adds the
 * type key's two integers to the base command's JSON, and init rebuilds the key from the same two
 * integers.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.command;

import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;

import io.vertx.core.json.JsonObject;

/**
 * FIRMWARE_UPDATE_COMMAND_CHECK_ALL_DEVICES_OF_TYPE: the device type as manufacturer code ("device.type.manufacturer")
 * and type id ("device.type.id").
 */
public class OTAUDeviceTypeCommandDTO extends OTAUBaseCommandDTO {

	private DeviceTypeMapKey deviceType;

	public OTAUDeviceTypeCommandDTO() {
	}

	/**
	 * The command type is fixed to the device-type check here; only init can read another type
	 * from JSON.
	 */
	public OTAUDeviceTypeCommandDTO(DeviceTypeMapKey deviceType) {
		super(OTAUCommandType.FIRMWARE_UPDATE_COMMAND_CHECK_ALL_DEVICES_OF_TYPE);
		this.deviceType = deviceType;
	}

	@Override
	public void init(JsonObject json) {
		// The base class reads the command type first, from the same JSON object.
		super.init(json);
		deviceType = new DeviceTypeMapKey(json.getInteger("device.type.manufacturer"), json.getInteger("device.type.id"));
	}

	@Override
	public JsonObject toJson() {
		// Needs deviceType to be set, either by this constructor or by init, before it is called.
		return super.toJson().put("device.type.manufacturer", deviceType.getManufacturerCode()).put("device.type.id", deviceType.getId());
	}

	public DeviceTypeMapKey getDeviceType() {
		return deviceType;
	}
}
