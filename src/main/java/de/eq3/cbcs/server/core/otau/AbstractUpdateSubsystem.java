package de.eq3.cbcs.server.core.otau;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.shareddata.LocalMap;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the firmware update subsystems: the saved devices and access points, the firmware images of the store (the
 * LocalMap {@value #FIRMWARE_MAP}, filled by {@link de.eq3.cbcs.server.core.otau.util.FirmwareLoaderFileSystem}) and
 * the divergent device types.
 * <p>
 * A divergent device type definition file (setting {@value #DIVERGENT_DEVICE_TYPE_FILE_KEY}) is a properties file
 * <code>&lt;device id&gt;=&lt;device type label&gt;</code>: such a device gets the firmware of that type instead of
 * the firmware of its own type.
 */
public abstract class AbstractUpdateSubsystem extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(AbstractUpdateSubsystem.class);

	/** LocalMap of the firmware images: {@link DeviceTypeMapKey} -> {@link FirmwareImage} */
	public static final String FIRMWARE_MAP = "firmware.update.images";

	private static final String DIVERGENT_DEVICE_TYPE_FILE_KEY = "FirmwareUpdate.BG.OTAU.divergent.device.type.definition.file";

	protected LocalMap<String, ShareableHMIPDevice> deviceMap;

	protected LocalMap<String, ShareableHMIPAccessPoint> accessPointMap;

	protected Map<DeviceTypeMapKey, FirmwareImage> firmwareMap;

	private Map<String, DeviceType> divergentDeviceTypes = new HashMap<>();

	@Override
	public void start() throws Exception {
		deviceMap = vertx.sharedData().getLocalMap("devicemanagement.hmip.devices");
		accessPointMap = vertx.sharedData().getLocalMap("devicemanagement.hmip.accesspoints");
		firmwareMap = vertx.sharedData().getLocalMap(FIRMWARE_MAP);
		String definitionFile = ServiceProperties.get(DIVERGENT_DEVICE_TYPE_FILE_KEY, "");
		if (!definitionFile.isEmpty()) {
			buildDivergentDeviceTypeMap(definitionFile);
		}
	}

	/**
	 * @return the device type whose firmware the device gets: the divergent one if defined, else its own
	 */
	protected DeviceType getDivergentDeviceType(HMIPDevice device) {
		DeviceType divergent = divergentDeviceTypes.get(device.getID());
		return divergent != null ? divergent : device.getDeviceType();
	}

	/**
	 * Replaces the divergent device types by those of the definition file (an unreadable file defines none).
	 */
	protected void buildDivergentDeviceTypeMap(String definitionFile) {
		Map<String, DeviceType> map = new HashMap<>();
		Properties definitions = new Properties();
		try (Reader reader = new FileReader(definitionFile)) {
			definitions.load(reader);
		} catch (IOException e) {
			logger.warn("SYSTEM: Divergent device type definition file {} not readable: {}", definitionFile, e.getMessage());
		}
		for (String deviceId : definitions.stringPropertyNames()) {
			DeviceType type = DeviceType.getDeviceType(definitions.getProperty(deviceId).trim());
			if (type != null) {
				map.put(deviceId, type);
			} else {
				logger.warn("SYSTEM: Unknown device type {} for device {} in {}", definitions.getProperty(deviceId), deviceId, definitionFile);
			}
		}
		divergentDeviceTypes = map;
	}
}
