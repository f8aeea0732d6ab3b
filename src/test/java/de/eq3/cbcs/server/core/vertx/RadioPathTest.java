package de.eq3.cbcs.server.core.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.channelspecification.ConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyBackendClient;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.ChannelDataFrame;
import de.eq3.cbcs.protocol.hmip.application.CommandFrame;
import de.eq3.cbcs.protocol.hmip.application.ConfigurationFrame;
import de.eq3.cbcs.protocol.hmip.application.DirectExecutionDataType;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerResponseDTO;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.ccu.server.HMServerHarness;

import io.vertx.core.json.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The radio path on a started server: XML-RPC calls become frames at the radio module stand-in, whose devices answer
 * (one never does); frames written into the stand-in reach the devices' values; a whitelisted device is taught in.
 */
public class RadioPathTest {

	private static final String A = "3014F711A0000000000000A1"; // switch actuator 1A2B3C
	private static final String S = "3014F711A0000000000000A2"; // switch actuator 1A2B40 that never answers
	private static final String T = "3014F711A0000000000000C1"; // thermostat 1A2B3E
	private static final String W = "3014F711A0000000000000E1"; // whitelisted switch actuator, joins as 1A2B50
	private static final String R = "3014F711A0000000000000E2"; // switch actuator 1A2B51 being taught in

	/**
	 * Shared by every test and set once in start.
	 */
	private static LegacyBackendClient api;
	private static BufferedReader radio;
	private static OutputStream radioOut;
	private static Path folder;

	@BeforeClass
	public static void start() throws Exception {
		folder = Files.createTempDirectory("radiopath");
		Files.createDirectories(folder.resolve("devices"));
		// write turns the single quotes into double quotes, which keeps the JSON literals readable
		// here.
		write("accesspoint.json", "{'id': '3014F711A0001F5A4990A1C3', 'address': '0A1C30', 'whitelist': {'" + W + "': {'type': 'HmIP-PS'}}}");
		write("devices/" + A + ".json", "{'id': '" + A + "', 'address': '1A2B3C', 'type': 'HmIP-PS', 'inclusionState': 'INCLUDED'}");
		write("devices/" + S + ".json", "{'id': '" + S + "', 'address': '1A2B40', 'type': 'HmIP-PS', 'inclusionState': 'INCLUDED'}");
		// R is saved as ACCEPTED, not INCLUDED; the rejection test uses it.
		write("devices/" + R + ".json", "{'id': '" + R + "', 'address': '1A2B51', 'type': 'HmIP-PS', 'inclusionState': 'ACCEPTED'}");
		write("devices/" + T + ".json", "{'id': '" + T + "', 'address': '1A2B3E', 'type': 'HmIP-eTRV', 'inclusionState': 'INCLUDED'}");
		Properties extra = new Properties();
		extra.setProperty("Persistence.Folder", folder.toString());
		extra.setProperty("Radio.SilentDevices", "1A2B40");
		Properties settings = HMServerHarness.start(extra);
		api = new LegacyBackendClient("http://127.0.0.1:" + settings.getProperty("Legacy.Port"), "test");
		Socket socket = new Socket("127.0.0.1", Integer.parseInt(settings.getProperty("Radio.Port")));
		// A read with no data fails after 10 s, so a sent() waiting for a frame that never comes
		// throws instead of hanging.
		socket.setSoTimeout(10_000);
		radio = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
		radioOut = socket.getOutputStream();
	}

	private static void write(String file, String json) throws Exception {
		// Every path resolves inside the temporary persistence folder.
		Files.write(folder.resolve(file), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	/** Writes a frame into the radio module, as received from a device. */
	private static void receive(String hex) throws Exception {
		// One frame per line in hex, the same format in which the server's frames are read.
		radioOut.write((hex + "\n").getBytes(StandardCharsets.US_ASCII));
		radioOut.flush();
	}

	/** @return the next frame of that type to that address the radio module sent (others are skipped) */
	@SuppressWarnings("unchecked")
	private static <T extends IHomeMaticIPFrame> T sent(HomeMaticIPFrameType type, String destination) throws Exception {
		// Reads lines until one parses to a frame of the given type addressed to destination. Each
		// line that does not match is dropped, so later calls never see it.
		while (true) {
			IHomeMaticIPFrame frame = HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getBytes(radio.readLine()));
			if (frame.getFrameType() == type && destination.equals(ByteArrayUtils.getHexString(frame.getHeader().getDestination()))) {
				return (T) frame;
			}
		}
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times at 50 ms, about 5 s, then asserts once more, so a condition that
		// never holds fails.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	/** @return the cached value, null if none */
	private static Object value(String address, String parameter) throws Exception {
		try {
			// Returns null when the server answers with a fault, so await can keep polling until a
			// value is there.
			return api.call("getValue", address, parameter);
		} catch (RpcRemoteException e) {
			return null;
		}
	}

	@Test
	public void setValueSendsTheCommandFrameToTheDevice() throws Exception {
		// STATE true on channel 3 of A (1A2B3C) must become a command frame whose first entry has
		// channel 3, type LOGIC and raw value 1.
		api.call("setValue", A + ":3", "STATE", true);

		ChannelDataFrame.Entry entry = ((CommandFrame) sent(HomeMaticIPFrameType.HMIP_APP_COMMAND, "1A2B3C")).getEntries().get(0);
		assertEquals(3, entry.getChannel());
		assertEquals(DirectExecutionDataType.LOGIC.getValue(), entry.getDataType());
		assertEquals(1, entry.getRawValue());
	}

	@Test
	public void aDeviceThatNeverAnswersGetsAFaultAfterTheRetries() throws Exception {
		try {
			api.call("setValue", S + ":3", "STATE", true);
			// Reached only if setValue returns; for S the call must end in an XML-RPC fault.
			fail("answered");
		} catch (RpcRemoteException e) {
			// By then the radio must have carried five command frames to 1A2B40, one per attempt,
			// and sent() blocks until each has been read.
			for (int attempt = 0; attempt < 5; attempt++) {
				sent(HomeMaticIPFrameType.HMIP_APP_COMMAND, "1A2B40");
			}
		}
	}

	@Test
	public void putParamsetWritesTheParameterAtItsListPlace() throws Exception {
		RpcStruct master = new RpcStruct();
		master.put("TEMPERATURE_COMFORT", 22.5);
		api.call("putParamset", T + ":1", "MASTER", master);

		ConfigurationFrame frame = sent(HomeMaticIPFrameType.HMIP_APP_CONFIGURATION, "1A2B3E");
		ConfigurationParameter comfort = ConfigurationParameterFactory.getConfigurationParameterList()
				.get(new ParameterMapKey("TEMPERATURE_COMFORT", "default"));
		// The parameter's list and index come from the parameter factory; the byte expected there
		// is 45, twice 22.5.
		assertEquals(45, frame.getListImage(comfort.getList())[comfort.getListIndex()]);
	}

	@Test
	public void aStatusFrameSetsTheValueAndItsRepeatIsDropped() throws Exception {
		// A frame from the thermostat 1A2B3E to the access point 0A1C30; the test waits until
		// ACTUAL_TEMPERATURE reads 22.0.
		receive("0000" + "1A2B3E" + "0A1C30" + "02" + "51" + "01" + "00" + "00DC");
		await(() -> Double.valueOf(22.0).equals(value(T + ":1", "ACTUAL_TEMPERATURE")));

		// The same frame again with only its last two bytes changed. Once the frame from A that
		// follows has set A:2 STATE to true, ACTUAL_TEMPERATURE must still read 22.0, so the
		// repeat was dropped.
		receive("0000" + "1A2B3E" + "0A1C30" + "02" + "51" + "01" + "00" + "00E6");
		receive("0000" + "1A2B3C" + "0A1C30" + "02" + "52" + "02" + "0D" + "01");
		await(() -> Boolean.TRUE.equals(value(A + ":2", "STATE")));
		assertEquals(22.0, api.call("getValue", T + ":1", "ACTUAL_TEMPERATURE"));
	}

	@Test
	public void aWhitelistedDeviceIsTaughtInAndDeletedAgain() throws Exception {
		String fields = "0C" + W + "08" + "0102030405060708" + "10" + "00112233445566778899AABBCCDDEEFF" + "01" + "00";
		// An inclusion frame from 1A2B50 to the access point whose fields carry W's id, which is
		// on the saved whitelist.
		receive("01" + "00" + "1A2B50" + "0A1C30" + "01" + "00" + "1A2B50" + "0A1C30" + fields);

		// Waits for the INCLUSION_ACCEPT to 1A2B50, then for W's saved file to say INCLUDED.
		sent(HomeMaticIPFrameType.HMIP_NM_INCLUSION_ACCEPT, "1A2B50");
		Path saved = folder.resolve("devices/" + W + ".json");
		await(() -> Files.exists(saved) && new String(Files.readAllBytes(saved), StandardCharsets.UTF_8).contains("INCLUDED"));

		// Deleting W must send an EXCLUSION to its address and remove its saved file.
		api.call("deleteDevice", W, 0);
		sent(HomeMaticIPFrameType.HMIP_NM_EXCLUSION, "1A2B50");
		await(() -> !Files.exists(saved));
	}

	@Test
	public void aRejectedDeviceIsExcludedAgain() throws Exception {
		BlockingQueue<String> rejected = new LinkedBlockingQueue<>();
		// Collects ids from DEVICE_INCLUSION_REJECTED notifications; the consumer is registered
		// before the key server response is sent, so none is missed.
		HMServerHarness.vertx().eventBus().<JsonObject> consumer("backend.notification.hmip", message -> {
			if ("DEVICE_INCLUSION_REJECTED".equals(message.body().getString("notification.type"))) {
				rejected.add(message.body().getString("device.id"));
			}
		});
		byte[] address = ByteArrayUtils.getBytes("1A2B51");
		// A key server response for R at 1A2B51 with both flags false and no key data, after which
		// the test expects R to be rejected.
		HMServerHarness.vertx().eventBus().send("keyserver.in.hmip", new InclusionKeyServerResponseDTO("3014F711A0001F5A4990A1C3", false,
				false, 0, ByteArrayUtils.getBytes(R), address, address, null, null, null, null, null, null).toJson());

		// The rejection is announced, an EXCLUSION goes to 1A2B51 and R's saved file is removed.
		assertEquals(R, rejected.poll(5, TimeUnit.SECONDS));
		sent(HomeMaticIPFrameType.HMIP_NM_EXCLUSION, "1A2B51");
		await(() -> !Files.exists(folder.resolve("devices/" + R + ".json")));
	}
}
