package de.eq3.cbcs.server.core.otau;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.shareddata.LocalMap;
import java.util.Map;

public abstract class AbstractUpdateSubsystem extends AbstractVerticle {

	protected LocalMap<String, ShareableHMIPDevice> deviceMap;

	protected LocalMap<String, ShareableHMIPAccessPoint> accessPointMap;

	protected Map<DeviceTypeMapKey, FirmwareImage> firmwareMap;

	protected DeviceType getDivergentDeviceType(HMIPDevice device) {
		return null;
	}

	protected void buildDivergentDeviceTypeMap(String definitionFile) {
	}
}
