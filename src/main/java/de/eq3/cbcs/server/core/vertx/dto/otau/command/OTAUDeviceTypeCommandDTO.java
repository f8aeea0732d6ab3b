package de.eq3.cbcs.server.core.vertx.dto.otau.command;

import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;

public class OTAUDeviceTypeCommandDTO extends OTAUBaseCommandDTO {

	public DeviceTypeMapKey getDeviceType() {
		return null;
	}
}
