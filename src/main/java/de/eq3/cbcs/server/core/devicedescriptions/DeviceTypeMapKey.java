package de.eq3.cbcs.server.core.devicedescriptions;

import de.eq3.cbcs.devicedescription.DeviceType;

public class DeviceTypeMapKey  {

	public DeviceTypeMapKey(DeviceType deviceType) {
	}
}
