/*
 * Starts the server once through HMServerHarness on a temporary persistence folder holding an
 * access point file and four device files, then drives its legacy XML-RPC API through a
 * LegacyBackendClient. A Vert.x HTTP listener on a free loopback port parses each callback the
 * server makes into an RpcRequest and queues it in received. await takes matching callbacks off
 * that queue and discards the rest. Server, listener and registration are static and set up in
 * start(), so every test sees the links, values and deletions that earlier tests left behind.
 */
package de.eq3.cbcs.legacy.bidcos.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.eq3.ccu.server.HMServerHarness;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyBackendClient;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServer;
import io.vertx.core.shareddata.LocalMap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The legacy XML-RPC API on a started server with two saved switch actuators (A, B), a thermostat (T) and the
 * virtual remote control enabled; a loopback listener registered with init records the server's calls.
 */
public class LegacyApiTest {

	/**
	 * Access point id written to accesspoint.json; with the virtual remote control enabled, the
	 * server also lists it as a device with 51 children, with channel 1 typed KEY_TRANSCEIVER.
	 */
	private static final String VRC = "3014F711A0001F5A4990A1C3";
	private static final String A = "3014F711A0000000000000A1";
	private static final String B = "3014F711A0000000000000B1";
	private static final String T = "3014F711A0000000000000C1";
	private static final String D = "3014F711A0000000000000D1";

	private static final XmlRequestResponseProcessor xml = new XmlRequestResponseProcessor(new CachedAnnotationAwareReflectiveAccess());
	/**
	 * Filled on the listener's Vert.x thread and drained by await on the test thread, hence a
	 * thread-safe blocking queue; it is unbounded, so callbacks that no test awaits simply pile
	 * up.
	 */
	private static final BlockingQueue<RpcRequest> received = new LinkedBlockingQueue<>();
	private static LegacyBackendClient api;
	private static String listenerUrl;
	/**
	 * Kept from start(), because await removes each callback it returns from received, so no test
	 * could read newDevices later.
	 */
	private static RpcRequest newDevices;
	private static int radioPort;

	@BeforeClass
	public static void start() throws Exception {
		// The folder becomes Persistence.Folder, so the server finds these files when it starts;
		// the devices subfolder must exist before the device files are written.
		Path folder = Files.createTempDirectory("legacyapi");
		Files.createDirectories(folder.resolve("devices"));
		write(folder.resolve("accesspoint.json"), "{'id': '" + VRC + "', 'address': '0A1C30'}");
		// A's channel 3 carries a stored STATE of false with a timestamp, which getsCachedValues
		// reads back.
		write(folder.resolve("devices/" + A + ".json"), "{'id': '" + A + "', 'address': '1A2B3C', 'type': 'HmIP-PS',"
				+ " 'channels': [{}, {}, {}, {'values': {'STATE': [false, 1700000000000]}}]}");
		write(folder.resolve("devices/" + B + ".json"), "{'id': '" + B + "', 'address': '1A2B3D', 'type': 'HmIP-PS'}");
		write(folder.resolve("devices/" + T + ".json"), "{'id': '" + T + "', 'address': '1A2B3E', 'type': 'HmIP-eTRV'}");
		write(folder.resolve("devices/" + D + ".json"), "{'id': '" + D + "', 'address': '1A2B3F', 'type': 'HmIP-SWSD'}");
		Properties extra = new Properties();
		extra.setProperty("Persistence.Folder", folder.toString());
		extra.setProperty("Legacy.VirtualRemoteControl.Enabled", "true");
		Properties settings = HMServerHarness.start(extra);
		api = new LegacyBackendClient("http://127.0.0.1:" + settings.getProperty("Legacy.Port"), "test");
		radioPort = Integer.parseInt(settings.getProperty("Radio.Port"));

		int port = freePort();
		HttpServer listener = HMServerHarness.vertx().createHttpServer().requestHandler(request -> request.bodyHandler(body -> {
			try {
				RpcRequest call = xml.parseRequest(null, new ByteArrayInputStream(body.getBytes()), "UTF-8");
				received.add(call);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// listDevices gets an empty array and every other callback an empty string, each
				// serialized as an XML-RPC response.
				xml.serializeResponse(new RpcResponse("listDevices".equals(call.getMethodName()) ? new Object[0] : ""), out, "UTF-8");
				request.response().end(Buffer.buffer(out.toByteArray()));
			} catch (Exception e) {
				// A body that fails to parse gets a bare 500 and never reaches received, so an
				// await for it runs into its deadline.
				request.response().setStatusCode(500).end();
			}
		}));
		BlockingQueue<Object> listening = new LinkedBlockingQueue<>();
		listener.listen(port, "127.0.0.1", result -> listening.add(result.succeeded()));
		// listen completes asynchronously and queues its success flag; null after five seconds or
		// false on a failed bind both fail here.
		assertEquals(true, listening.poll(5, TimeUnit.SECONDS));
		listenerUrl = "http://127.0.0.1:" + port;
		// init registers listenerUrl under the interface id test, which is why every awaited
		// callback starts with test.
		api.call("init", listenerUrl, "test");
		// These awaits must follow the order the server sends in: await drops each call that
		// doesn't match, so waiting for newDevices first would discard listDevices.
		await("listDevices", "test");
		newDevices = await("newDevices", "test");
	}

	/**
	 * Binds port 0 so the system picks a free port, then closes the socket; nothing holds the port
	 * once this returns.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void write(Path file, String json) throws Exception {
		// Fixtures are written with single quotes, and each becomes a double quote, so no fixture
		// value can contain an apostrophe.
		Files.write(file, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the next call of that method the listener received (other calls are skipped)
	 */
	private static RpcRequest await(String method, Object... firstParams) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20_000;
		// Each poll waits only for the time left; once that runs out, poll stops waiting, and a
		// null from an empty queue ends the loop.
		for (RpcRequest call; (call = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			// Matches a prefix of the parameters: copyOf pads a shorter list with nulls, so
			// await("event", "test", B + ":0", "CONFIG_PENDING", true) checks an event's first
			// four parameters and rejects one with fewer; no firstParams matches any call of the
			// method.
			if (call.getMethodName().equals(method)
					&& Arrays.equals(firstParams, Arrays.copyOf(call.getParams(), firstParams.length))) {
				return call;
			}
		}
		fail("no " + method + " " + Arrays.toString(firstParams));
		return null;
	}

	private static RpcStruct find(Object[] descriptions, String address) {
		for (Object description : descriptions) {
			if (address.equals(((RpcStruct) description).get("ADDRESS"))) {
				return (RpcStruct) description;
			}
		}
		fail(address + " not listed");
		return null;
	}

	private static void assertFault(int code, String method, Object... params) throws Exception {
		try {
			api.call(method, params);
			fail(method + " answered");
		} catch (RpcRemoteException e) {
			// The fault string is the assertion message, so a wrong code shows the server's
			// reason.
			assertEquals(e.getFaultString(), code, e.getFaultCode());
		}
	}

	@Test
	public void listsDevicesChannelsAndTheVirtualRemoteControl() throws Exception {
		Object[] devices = (Object[]) api.call("listDevices");

		assertArrayEquals(new Object[] {A + ":0", A + ":1", A + ":2", A + ":3"}, (Object[]) find(devices, A).get("CHILDREN"));
		RpcStruct switchChannel = find(devices, A + ":3");
		assertEquals(A, switchChannel.get("PARENT"));
		assertEquals(3, switchChannel.get("INDEX"));
		assertEquals(2, switchChannel.get("DIRECTION"));
		assertEquals("SWITCH", switchChannel.get("LINK_TARGET_ROLES"));
		assertTrue(Arrays.asList((Object[]) switchChannel.get("PARAMSETS")).contains("LINK"));
		assertEquals("HEATING_CLIMATE_CONTROL_TRANSCEIVER", find(devices, T + ":1").get("TYPE"));
		Object[] remoteChannels = (Object[]) find(devices, VRC).get("CHILDREN");
		assertEquals(51, remoteChannels.length);
		assertEquals(VRC + ":50", remoteChannels[50]);
		assertEquals("KEY_TRANSCEIVER", find(devices, VRC + ":1").get("TYPE"));
		// the client registered in start() was asked listDevices, then got all of them
		assertEquals(devices.length, ((Object[]) newDevices.getParams()[1]).length);
	}

	@Test
	public void describesDevicesAndParamsets() throws Exception {
		assertEquals(3, ((RpcStruct) api.call("getDeviceDescription", A + ":3")).get("INDEX"));
		RpcStruct master = (RpcStruct) api.call("getParamsetDescription", T + ":1", "MASTER");
		RpcStruct comfort = (RpcStruct) master.get("TEMPERATURE_COMFORT");
		assertEquals("FLOAT", comfort.get("TYPE"));
		assertTrue(((Number) comfort.get("MIN")).doubleValue() < ((Number) comfort.get("MAX")).doubleValue());
		// At least one MASTER parameter of the thermostat must describe itself with a VALUE_LIST
		// array.
		assertTrue(master.values().stream().anyMatch(p -> ((RpcStruct) p).get("VALUE_LIST") instanceof Object[]));
		assertEquals("hmip-etrv_1_master", api.call("getParamsetId", T + ":1", "MASTER"));
		// Codes used across these tests: -2 for an unknown device, -3 for an unknown paramset, -5
		// for an unknown parameter, link or metadata key.
		assertFault(-2, "getDeviceDescription", "NOSUCHDEVICE");
		assertFault(-3, "getParamsetDescription", T + ":1", "NOSUCHPARAMSET");
	}

	@Test
	public void getsCachedValues() throws Exception {
		// Three arguments give the plain value; a fourth argument of 1 makes getValue answer a
		// struct whose UNDEFINED entry is false for this stored value.
		assertEquals(false, api.call("getValue", A + ":3", "STATE"));
		RpcStruct undefined = (RpcStruct) api.call("getValue", A + ":3", "STATE", 1);
		assertEquals(false, undefined.get("UNDEFINED"));
		assertFault(-5, "getValue", A + ":3", "NOSUCHPARAMETER");
	}

	@Test
	public void keepsMetadataInItsFile() throws Exception {
		RpcStruct value = new RpcStruct();
		value.put("room", "kitchen");
		api.call("setMetadata", A, "placement", value);

		// read from the metadata file at each call, as after a restart
		assertEquals(value, api.call("getMetadata", A, "placement"));
		assertFault(-5, "getMetadata", A, "nothing");
	}

	@Test
	public void setsValuesThroughTheDevice() throws Exception {
		api.call("setValue", A + ":3", "STATE", true);

		assertEquals(true, api.call("getValue", A + ":3", "STATE"));
		assertEquals(true, ((RpcStruct) api.call("getParamset", A + ":3", "VALUES")).get("STATE"));
		assertFault(-5, "setValue", A + ":3", "NOSUCHPARAMETER", true);
	}

	@Test
	public void putsAndGetsTheMasterParamset() throws Exception {
		RpcStruct master = new RpcStruct();
		master.put("TEMPERATURE_COMFORT", 22.5);
		api.call("putParamset", T + ":1", "MASTER", master);

		assertEquals(22.5, ((RpcStruct) api.call("getParamset", T + ":1", "MASTER")).get("TEMPERATURE_COMFORT"));
	}

	@Test
	public void linksChannels() throws Exception {
		// Links A:1 to B:3 with the name Light and the description hall; getLinks on A:1 then
		// reports B:3 as RECEIVER.
		api.call("addLink", A + ":1", B + ":3", "Light", "hall");

		// Waits for B's channel 0 to report CONFIG_PENDING before the links are read.
		await("event", "test", B + ":0", "CONFIG_PENDING", true);
		Object[] links = (Object[]) api.call("getLinks", A + ":1", 0);
		assertEquals(1, links.length);
		assertEquals(B + ":3", ((RpcStruct) links[0]).get("RECEIVER"));
		assertEquals("Light", ((RpcStruct) links[0]).get("NAME"));
		assertArrayEquals(new Object[] {A + ":1"}, (Object[]) api.call("getLinkPeers", B + ":3"));
		assertEquals("hall", ((RpcStruct) api.call("getLinkInfo", A + ":1", B + ":3")).get("DESCRIPTION"));

		api.call("removeLink", A + ":1", B + ":3");
		assertEquals(0, ((Object[]) api.call("getLinks", A + ":1", 0)).length);
		assertFault(-5, "addLink", A + ":1", B + ":1");
	}

	@Test
	public void pressOnTheVirtualRemoteControlIsAnEventAndSwitchesTheLinkedDevices() throws Exception {
		try (Socket radio = new Socket("127.0.0.1", radioPort)) {
			// A one-second read timeout makes readLine throw SocketTimeoutException once the radio
			// side goes quiet, which is how switchFrameDestinations stops.
			radio.setSoTimeout(1000);
			BufferedReader frames = new BufferedReader(new InputStreamReader(radio.getInputStream(), StandardCharsets.US_ASCII));
			api.call("setValue", VRC + ":2", "PRESS_SHORT", true);
			assertNotNull(await("event", "test", VRC + ":2", "PRESS_SHORT", true));
			// With no links, a press yields only the event to the clients and no switch frame.
			assertTrue(switchFrameDestinations(frames).isEmpty());

			api.call("addLink", VRC + ":1", A + ":3");
			api.call("addLink", VRC + ":1", B + ":3");
			api.call("setValue", VRC + ":1", "PRESS_SHORT", true);
			assertNotNull(await("event", "test", VRC + ":1", "PRESS_SHORT", true));
			Set<String> destinations = switchFrameDestinations(frames);
			// remove returns true only for an address that was present, so both A's and B's radio
			// addresses must have been targeted; the message lists what was seen.
			assertTrue(destinations.toString(), destinations.remove("1A2B3C") && destinations.remove("1A2B3D"));
			assertEquals("the multicast frame", 1, destinations.size());
		}
	}

	/**
	 * @return the destinations of the unconditional switch frames the radio module sent until it stayed silent for a second
	 */
	private static Set<String> switchFrameDestinations(BufferedReader frames) throws IOException {
		Set<String> destinations = new HashSet<>();
		try {
			for (String frame; (frame = frames.readLine()) != null;) {
				// Only lines that start with 00 and whose hex characters 16–17 read 09 count, and
				// characters 10–15 give the destination; the key press frame in
				// HomeMaticIPFrameFactoryTest, 0000000000F00001 then 0909, passes with destination
				// F00001.
				if (frame.startsWith("00") && frame.substring(16, 18).equals("09")) {
					destinations.add(frame.substring(10, 16));
				}
			}
		} catch (SocketTimeoutException e) {
			// silent
		}
		return destinations;
	}

	@Test
	public void deletedDeviceIsGoneForTheClients() throws Exception {
		// deleteDevice with flag 0 must make the server send deleteDevices to the client test,
		// listing the device followed by its channels.
		api.call("deleteDevice", D, 0);

		assertArrayEquals(new Object[] {D, D + ":0", D + ":1"}, (Object[]) await("deleteDevices", "test").getParams()[1]);
		assertFalse(Arrays.stream((Object[]) api.call("listDevices")).anyMatch(d -> D.equals(((RpcStruct) d).get("ADDRESS"))));
	}

	@Test
	public void clientIsDroppedWhenItStaysUnreachableAndOnInitWithoutId() throws Exception {
		// The test reads the server's client registry directly: a Vert.x local map keyed by
		// interface id.
		LocalMap<String, Object> clients = HMServerHarness.vertx().sharedData().getLocalMap("legacy.clients");
		String unreachable = "http://127.0.0.1:" + freePort();
		api.call("init", unreachable, "dead");
		// Registration may show up late, so this waits up to 50 × 100 ms for the id.
		for (int i = 0; i < 50 && !clients.containsKey("dead"); i++) {
			Thread.sleep(100);
		}
		// Each press creates an event for the clients; the loop stops as soon as dead is gone from
		// the map, after at most 100 presses 50 ms apart.
		for (int i = 0; i < 100 && clients.containsKey("dead"); i++) {
			api.call("setValue", VRC + ":2", "PRESS_SHORT", true);
			Thread.sleep(50);
		}
		assertFalse(clients.containsKey("dead"));

		api.call("init", unreachable, "gone");
		// init with a URL but no id must remove gone, which is registered at that URL, while test
		// at another URL stays.
		api.call("init", unreachable);
		Thread.sleep(500);
		assertFalse(clients.containsKey("gone"));
		assertTrue(clients.containsKey("test"));
	}
}
