package de.eq3.cbcs.server.core.devicedescriptions;

import de.eq3.cbcs.devicedescription.DeviceType;

import io.vertx.core.shareddata.Shareable;

/**
 * Key of a device type in maps (e.g. the firmware images): equal for the same manufacturer code and type id.
 */
public class DeviceTypeMapKey implements Shareable {

	private final int manufacturerCode;
	private final int id;

	public DeviceTypeMapKey(DeviceType deviceType) {
		this(deviceType.getManufacturerCode(), deviceType.getId());
	}

	public DeviceTypeMapKey(int manufacturerCode, int id) {
		this.manufacturerCode = manufacturerCode;
		this.id = id;
	}

	public int getManufacturerCode() {
		return manufacturerCode;
	}

	public int getId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DeviceTypeMapKey && ((DeviceTypeMapKey) obj).manufacturerCode == manufacturerCode
				&& ((DeviceTypeMapKey) obj).id == id;
	}

	@Override
	public int hashCode() {
		return 31 * manufacturerCode + id;
	}

	@Override
	public String toString() {
		return String.format("%04X:%08X", manufacturerCode, id);
	}
}
