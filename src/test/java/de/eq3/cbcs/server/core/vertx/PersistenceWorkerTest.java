/*
 * Checks that PersistenceWorker saves an access point, a device and its link data under
 * Persistence.Folder and loads them back when deployed again. The test deploys the worker, fills
 * the shared local maps, sends commands on persistence.hmip and closes Vert.x. A second deployment
 * must then rebuild the same objects from disk. ServiceProperties.init runs before the first
 * start, so the settings file naming the folder is in place when the worker is deployed.
 */
package de.eq3.cbcs.server.core.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.devicemanagement.LinkState;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceLinkCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceLinkValuesCommandDTO;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.Condition;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A device saved through the persistence commands comes back the same after a restart.
 */
public class PersistenceWorkerTest {

	private static final String AP = "3014F711A0001F5A4990A1C3";
	private static final String A = "3014F711A00000000000000A";
	private static final String B = "3014F711A00000000000000B";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Deploys the worker as a worker verticle and waits up to 10 s. The result's cause is null on
	 * success, so a failed deployment shows its cause in the assert. After deployment the
	 * condition persistent.data.loaded must hold.
	 */
	private static Vertx start() throws Exception {
		Vertx vertx = Vertx.vertx();
		CompletableFuture<Object> deployed = new CompletableFuture<>();
		vertx.deployVerticle(PersistenceWorker.class.getName(), new DeploymentOptions().setWorker(true),
				result -> deployed.complete(result.cause()));
		assertEquals(null, deployed.get(10, TimeUnit.SECONDS));
		assertTrue(Condition.holds(vertx, "persistent.data.loaded"));
		return vertx;
	}

	/**
	 * Sends the command and returns the reply body; with no reply within 10 s, get throws
	 * TimeoutException.
	 */
	private static JsonObject send(Vertx vertx, JsonObject command) throws Exception {
		CompletableFuture<JsonObject> reply = new CompletableFuture<>();
		vertx.eventBus().<JsonObject> send("persistence.hmip", command, result -> reply.complete(result.result().body()));
		return reply.get(10, TimeUnit.SECONDS);
	}

	/**
	 * A link from channel 3 of device A to device B at the given partner channel.
	 */
	private static JsonObject link(PersistenceCommandType type, int partnerChannel) {
		return new PersistenceDeviceLinkCommandDTO(type, A, 3, B, partnerChannel).toJson();
	}

	/**
	 * Waits for close to finish so that the next start does not overlap the instance before it.
	 */
	private static void close(Vertx vertx) throws Exception {
		CompletableFuture<Void> closed = new CompletableFuture<>();
		vertx.close(result -> closed.complete(null));
		closed.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void savedDeviceComesBackWithValuesAndLinks() throws Exception {
		File data = new File(folder.getRoot(), "persistence");
		File settings = folder.newFile("test.conf");
		// Backslashes become slashes because Properties files treat a backslash as an escape
		// character, which would spoil Windows paths.
		Files.write(settings.toPath(), ("Persistence.Folder=" + data.getPath().replace('\\', '/')).getBytes());
		ServiceProperties.init(settings.getPath());

		Vertx vertx = start();
		// Empty, because the temporary folder holds no saved data yet.
		LocalMap<String, ShareableHMIPDevice> devices = vertx.sharedData().getLocalMap("devicemanagement.hmip.devices");
		assertTrue(devices.isEmpty());
		// The access point's whitelist holds B; the reloaded access point must still have it.
		ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint(new JsonObject().put("id", AP)
				.put("address", "0A1C30").put("whitelist", new JsonObject().put(B, new JsonObject().put("type", "HmIP-PS"))));
		ShareableHMIPDevice device = new ShareableHMIPDevice(accessPoint, new JsonObject().put("id", A).put("address", "1A2B3C")
				.put("type", "HmIP-PS").put("firmwareVersion", "1.2.3"));
		// Channel 3 gets a value, a configuration value and the partner B:1 in state TO_BE_ADDED.
		// updateLinkConfigPending then marks the device as having configuration to send, which
		// must survive the reload.
		device.getChannel(3).setParameterValue("STATE", 1234L, true);
		device.getChannel(3).getConfigurationValues().put("LEVEL", 0.5);
		LinkPartner partner = new LinkPartner(B, 1, "1A2B3D");
		partner.setState(LinkState.TO_BE_ADDED);
		device.getChannel(3).addLinkPartner(partner);
		device.updateLinkConfigPending();
		// The device goes into the access point's device map and into the shared map, and the
		// access point into its shared map, so the commands can find both by id.
		accessPoint.getDeviceMap().put(A, device);
		devices.put(A, device);
		vertx.sharedData().getLocalMap("devicemanagement.hmip.accesspoints").put(AP, accessPoint);

		PersistenceDeviceCommandDTO saveAccessPoint = new PersistenceDeviceCommandDTO(
				PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_ACCESS_POINT, AP);
		// This is the only save command sent, yet device A comes back after the restart.
		assertTrue(send(vertx, saveAccessPoint.toJson()).getBoolean("success"));
		assertTrue(send(vertx, link(PersistenceCommandType.PERSISTENCE_COMMAND_ADD_DEVICE_LINK, 1)).getBoolean("success"));
		// Stores pending values for the link A:3 to B:1; loading them back must return the same
		// map.
		send(vertx, new PersistenceDeviceLinkValuesCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK,
				A, 3, B, 1, Collections.singletonMap("SHORT_ON_TIME_FACTOR", 5)).toJson());
		JsonObject pending = send(vertx, link(PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_LINK, 1));
		assertEquals(new JsonObject().put("SHORT_ON_TIME_FACTOR", 5), pending.getJsonObject("values"));
		// No link to partner channel 2 was added, so loading it reports failure.
		assertFalse(send(vertx, link(PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_LINK, 2)).getBoolean("success"));
		// Taken before close, so it can be compared with the device loaded after the restart.
		JsonObject saved = device.toJson();
		close(vertx);

		vertx = start();
		ShareableHMIPAccessPoint loadedAccessPoint = vertx.sharedData()
				.<String, ShareableHMIPAccessPoint> getLocalMap("devicemanagement.hmip.accesspoints").get(AP);
		ShareableHMIPDevice loaded = vertx.sharedData().<String, ShareableHMIPDevice> getLocalMap(
				"devicemanagement.hmip.devices").get(A);
		// The loaded device is the same object in the shared map and in the access point, where it
		// is found by address.
		assertSame(loaded, loadedAccessPoint.getDevice("1A2B3C"));
		assertNotNull(loadedAccessPoint.getInclusionDataFromWhiteList(B));
		assertEquals(saved, loaded.toJson());
		// The pending link configuration survived the reload.
		assertTrue(loaded.isAnyConfigurationTransmissionPending());

		loaded.getChannel(3).getLinkPartner(B, 1).setState(null); // the device confirmed the link
		// Recomputes the pending flag from the link states; with the only partner confirmed,
		// nothing is pending.
		loaded.updateLinkConfigPending();
		assertFalse(loaded.isAnyConfigurationTransmissionPending());
		// LOAD_DEVICE_LINK now returns the values that were saved as pending.
		JsonObject values = send(vertx, link(PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_LINK, 1));
		assertEquals(new JsonObject().put("SHORT_ON_TIME_FACTOR", 5), values.getJsonObject("values"));
		send(vertx, new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_DELETE_DEVICE, A).toJson());
		// Deleting the device removes its file under devices.
		assertFalse(new File(data, "devices/" + A + ".json").exists());
		close(vertx);
	}
}
