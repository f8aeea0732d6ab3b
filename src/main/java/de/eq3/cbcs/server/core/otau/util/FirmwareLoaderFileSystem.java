package de.eq3.cbcs.server.core.otau.util;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.otau.AbstractUpdateSubsystem;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUBaseCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUCommandType;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.ccu.system.http.service.DeviceFirmwareController;
import de.eq3.ccu.system.http.service.DeviceFirmwareController.Firmware;

import io.vertx.core.AbstractVerticle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Worker that loads the firmware store into the LocalMap {@value AbstractUpdateSubsystem#FIRMWARE_MAP}
 * ({@link DeviceTypeMapKey} -> {@link FirmwareImage}) and then has the update subsystem check all devices
 * (FIRMWARE_UPDATE_COMMAND_CHECK_ALL_DEVICES): at start and whenever the names, sizes or times of the store's files
 * change (looked at every {@value #STORE_CHECK_INTERVAL} ms).
 * <p>
 * The store is what {@link DeviceFirmwareController} keeps: <code>/etc/config/firmware/&lt;TypeCode&gt;/</code> with
 * <code>info</code>, <code>changelog.txt</code> and the image, the one other file. A valid entry counts for the shipped
 * device type labelled as its TypeCode, or else as its Name; its version is the info's FirmwareVersion.
 */
@WaitForCondition("connector.open")
public class FirmwareLoaderFileSystem extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(FirmwareLoaderFileSystem.class);

	private static final File STORE = new File("/etc/config/firmware");

	private static final long STORE_CHECK_INTERVAL = 5000;

	/** Names, sizes and times of the store's files at the last look */
	private String storeState;

	@Override
	public void start() throws Exception {
		// the WebUI's upload creates only the type folders inside the store
		STORE.mkdirs();
		checkStore();
		vertx.setPeriodic(STORE_CHECK_INTERVAL, timerId -> checkStore());
	}

	/**
	 * Reloads the images if the store changed since the last look.
	 */
	private void checkStore() {
		String state = describe(STORE);
		if (!state.equals(storeState)) {
			storeState = state;
			loadStore();
		}
	}

	private void loadStore() {
		Map<DeviceTypeMapKey, FirmwareImage> loaded = new HashMap<>();
		for (Firmware firmware : DeviceFirmwareController.fetchAvailableFirmware()) {
			if (firmware == null || !firmware.isValid()) {
				continue;
			}
			DeviceType type = DeviceType.getDeviceType(firmware.getTypeCode());
			if (type == null) {
				type = DeviceType.getDeviceType(firmware.getDevName());
			}
			File file = findImage(new File(STORE, firmware.getTypeCode()));
			if (type == null || file == null) {
				logger.debug("SYSTEM: Firmware {} is no image for a known device type", firmware.getTypeCode());
				continue;
			}
			DeviceTypeMapKey key = new DeviceTypeMapKey(type);
			try {
				FirmwareImage image = new FirmwareImage(new FirmwareVersion(firmware.getDevFw()), Files.readAllBytes(file.toPath()));
				loaded.put(key, image);
				logger.info("SYSTEM: Firmware {} version {} loaded for device type {}", file, image.getVersion(), key);
			} catch (IOException | NumberFormatException e) {
				loaded.remove(key);
				logger.warn("SYSTEM: Firmware {} could not be loaded: {}", file, e.getMessage());
			}
		}

		Map<DeviceTypeMapKey, FirmwareImage> firmwareMap = vertx.sharedData().getLocalMap(AbstractUpdateSubsystem.FIRMWARE_MAP);
		for (DeviceTypeMapKey key : new ArrayList<>(firmwareMap.keySet())) {
			if (!loaded.containsKey(key)) {
				firmwareMap.remove(key);
			}
		}
		firmwareMap.putAll(loaded);
		vertx.eventBus().send("firmware.update.subsystem.command", new OTAUBaseCommandDTO(OTAUCommandType.FIRMWARE_UPDATE_COMMAND_CHECK_ALL_DEVICES).toJson());
	}

	/**
	 * @return names, sizes and times of the files in the folder and its sub folders
	 */
	private static String describe(File folder) {
		StringBuilder state = new StringBuilder();
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				state.append(file.getName()).append('/').append(file.length()).append('/').append(file.lastModified()).append(';');
				if (file.isDirectory()) {
					state.append('[').append(describe(file)).append(']');
				}
			}
		}
		return state.toString();
	}

	/**
	 * @return the image file of a store entry: its first file (by name) other than info and changelog.txt
	 */
	private static File findImage(File entry) {
		File[] files = entry.listFiles(file -> file.isFile() && !file.getName().equals("info") && !file.getName().equals("changelog.txt"));
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		return files[0];
	}
}
