/*
 * Stores the state as files and serves the persistence commands. start loads everything
 * synchronously, and only then registers the consumer and signals the condition, so commands never
 * see half-loaded maps. Each command is decoded with PersistenceDeviceLinkValuesCommandDTO; for
 * SAVE_ACCESS_POINT its device id is used as the access point id. All writes go through write, and
 * every failure becomes a logged reply with success false rather than an exception.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.IChannel;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceLinkValuesCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.EnsuresCondition;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

/**
 * Keeps the access point and its devices as JSON files under the folder "Persistence.Folder" (default
 * data/persistence): accesspoint.json (ShareableHMIPAccessPoint.toJson) and devices/&lt;device id&gt;.json
 * (ShareableHMIPDevice.toJson). At start it loads them into the LocalMaps "devicemanagement.hmip.accesspoints" and
 * "devicemanagement.hmip.devices" (the devices also into the access point's device map; a missing folder loads
 * nothing) and then ensures "persistent.data.loaded". It handles the PersistenceCommandType commands on
 * "persistence.hmip" and replies to each with {"success": boolean}; the LOAD commands add the link's configuration
 * values, those the device holds or the pending ones, as JsonObject under "values".
 */
public class PersistenceWorker extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(PersistenceWorker.class);

	/**
	 * These fields are set once in start and then read by handle and the helpers.
	 */
	private File folder;
	private LocalMap<String, ShareableHMIPAccessPoint> accessPoints;
	private LocalMap<String, ShareableHMIPDevice> devices;

	@Override
	@EnsuresCondition("persistent.data.loaded")
	public void start() throws IOException {
		folder = new File(ServiceProperties.get("Persistence.Folder", "data/persistence"));
		accessPoints = vertx.sharedData().getLocalMap("devicemanagement.hmip.accesspoints");
		devices = vertx.sharedData().getLocalMap("devicemanagement.hmip.devices");
		// An IOException while loading fails start, so neither the consumer nor the condition is
		// set up.
		load();
		vertx.eventBus().consumer("persistence.hmip", this::handle);
		Condition.fulfilled(this);
	}

	private void load() throws IOException {
		File accessPointFile = new File(folder, "accesspoint.json");
		// Only a single access point file is read. Without it, both shared maps stay as they were.
		if (!accessPointFile.isFile()) {
			logger.info("No saved access point in {}", folder);
			return;
		}
		ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint(read(accessPointFile));
		accessPoints.put(accessPoint.getID(), accessPoint);
		// listFiles returns null when the devices folder is missing or cannot be read, and the
		// next line turns that into an empty loop.
		File[] deviceFiles = new File(folder, "devices").listFiles((dir, name) -> name.endsWith(".json"));
		for (File file : deviceFiles == null ? new File[0] : deviceFiles) {
			// A file whose content fails to parse is skipped, but an IOException while reading it
			// propagates and fails start.
			try {
				ShareableHMIPDevice device = new ShareableHMIPDevice(accessPoint, read(file));
				// The same object goes into both maps, so a change made through either map is seen
				// through the other.
				accessPoint.getDeviceMap().put(device.getID(), device);
				devices.put(device.getID(), device);
			} catch (RuntimeException e) {
				logger.error("Skipping saved device {}: {}", file, e.toString());
			}
		}
		logger.info("Loaded access point {} with {} devices", accessPoint.getID(), accessPoint.getDeviceMap().size());
	}

	private void handle(Message<JsonObject> message) {
		PersistenceDeviceLinkValuesCommandDTO command = new PersistenceDeviceLinkValuesCommandDTO();
		// The reply starts out as success true; only the catch block turns it to false.
		JsonObject reply = new JsonObject().put("success", true);
		try {
			command.init(message.body());
			String id = command.getDeviceId();
			switch (command.getType()) {
			case PERSISTENCE_COMMAND_SAVE_ACCESS_POINT:
				// An unknown id makes get return null and toJson throw, which is answered with
				// success false.
				write(new File(folder, "accesspoint.json"), accessPoints.get(id).toJson());
				break;
			case PERSISTENCE_COMMAND_DELETE_DEVICE:
				// Deleting a file that does not exist still counts as success.
				Files.deleteIfExists(getDeviceFile(id).toPath());
				break;
			case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK:
				// Pending values are merged into the existing ones, so equal keys are overwritten;
				// then the whole device file is rewritten.
				getLinkPartner(command).getPendingValues().putAll(command.getValues());
				saveDevice(id);
				break;
			case PERSISTENCE_COMMAND_LOAD_DEVICE_LINK:
				// The values are copied into a fresh HashMap, so the reply does not share the link
				// partner's map.
				reply.put("values", new JsonObject(new HashMap<>(getLinkPartner(command).getValues())));
				break;
			case PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_LINK:
				reply.put("values", new JsonObject(new HashMap<>(getLinkPartner(command).getPendingValues())));
				break;
			default: // SAVE_DEVICE, ADD_DEVICE_LINK: the link partner is on the device already
				saveDevice(id);
			}
		} catch (Exception e) {
			logger.error("Persistence command {} failed: {}", message.body(), e.toString());
			reply.put("success", false);
		}
		// Exactly one reply is sent, even on failure, so a sender with a reply handler always
		// receives an answer.
		message.reply(reply);
	}

	private void saveDevice(String id) throws IOException, DeviceNotFoundException {
		write(getDeviceFile(id), getDevice(id).toJson());
	}

	private ShareableHMIPDevice getDevice(String id) throws DeviceNotFoundException {
		ShareableHMIPDevice device = devices.get(id);
		if (device == null) {
			throw new DeviceNotFoundException();
		}
		return device;
	}

	private LinkPartner getLinkPartner(PersistenceDeviceLinkValuesCommandDTO command) throws DeviceNotFoundException {
		IDevice device = getDevice(command.getDeviceId());
		IChannel channel = device.getChannel(command.getChannelIndex());
		// A missing channel and a missing link partner both raise DeviceNotFoundException, which
		// is answered with success false.
		LinkPartner partner = channel == null ? null
				: channel.getLinkPartner(command.getLinkPartnerDeviceId(), command.getLinkPartnerChannelIndex());
		if (partner == null) {
			throw new DeviceNotFoundException();
		}
		return partner;
	}

	private File getDeviceFile(String id) {
		// The device id is used unchanged as the file name.
		return new File(new File(folder, "devices"), id + ".json");
	}

	private static JsonObject read(File file) throws IOException {
		// Malformed JSON makes the JsonObject constructor throw a runtime DecodeException, which
		// load catches to skip that file.
		return new JsonObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Writes the file through a temporary one, so that a crash leaves the old or the new content.
	 */
	private static void write(File file, JsonObject json) throws IOException {
		// The devices folder is created on the first save. The result of mkdirs is ignored; a
		// failure surfaces as an IOException from the write.
		file.getParentFile().mkdirs();
		// A leftover file named x.json.tmp does not end in .json, so the load filter ignores it.
		File temporary = new File(file.getPath() + ".tmp");
		Files.write(temporary.toPath(), json.encodePrettily().getBytes(StandardCharsets.UTF_8));
		Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
