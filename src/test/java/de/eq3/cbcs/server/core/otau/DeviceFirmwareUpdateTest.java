package de.eq3.cbcs.server.core.otau;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate.InfoFrame;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrameType;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.ccu.server.HMServerHarness;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.ArrayUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * Background and live firmware update on a started server: a saved switch actuator (permanent listener) at firmware
 * 1.0.0, firmware 1.2.0 for its type put into the firmware store (/etc/config/firmware, where DeviceFirmwareController
 * keeps it) while the server runs, an XML-RPC client registered and a client on the radio stand-in's port.
 */
public class DeviceFirmwareUpdateTest {

	private static final File CONFIG = new File("/etc/config");
	private static final File STORE = new File("/etc/config/firmware/HmIP-PS");
	private static final String DEVICE = "3014F711A000000000112233";

	/**
	 * Read when the test object is created, before the test makes /etc/config/firmware, so cleanUp
	 * removes those folders only when this test created them.
	 */
	private final boolean configExisted = CONFIG.exists();
	/**
	 * Request bodies of the calls the server makes to the client, in the order they arrive.
	 */
	private final BlockingQueue<String> clientCalls = new LinkedBlockingQueue<>();
	private Path persistence;

	@After
	public void cleanUp() throws IOException {
		// Deletes the temporary persistence folder deepest path first, because File.delete removes
		// only empty folders.
		if (persistence != null) {
			Files.walk(persistence).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		File[] files = STORE.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		// STORE goes after its files. The firmware folder and /etc/config are removed only if
		// /etc/config did not exist before the test, and a delete returns false without error
		// while a folder still has content.
		STORE.delete();
		if (!configExisted) {
			new File(CONFIG, "firmware").delete();
			CONFIG.delete();
		}
	}

	@Test(timeout = 120000)
	public void deliversInstallsAndStartsLiveUpdate() throws Exception {
		// Skips the test when the fixed firmware path can be neither created nor written, for
		// example without permission on /etc.
		Assume.assumeTrue(new File("/etc/config/firmware").mkdirs() || new File("/etc/config/firmware").canWrite());

		persistence = Files.createTempDirectory("otau");
		// The access point and the device are written before the harness starts, so the server
		// loads them from Persistence.Folder as saved state.
		write(persistence.resolve("accesspoint.json").toFile(), "{\"id\":\"3014F711A0001F5A4990A1C3\",\"address\":\"0A1C30\"}");
		persistence.resolve("devices").toFile().mkdir();
		write(persistence.resolve("devices/" + DEVICE + ".json").toFile(),
				"{\"id\":\"" + DEVICE + "\",\"address\":\"112233\",\"type\":\"HmIP-PS\",\"firmwareVersion\":\"1.0.0\"}");
		Properties extra = new Properties();
		extra.setProperty("Persistence.Folder", persistence.toString());
		Properties settings = HMServerHarness.start(extra);
		// the store gets the firmware while the server runs
		STORE.mkdirs();
		// The info file gives firmware version 1.2.0 for type HmIP-PS, newer than the device's
		// 1.0.0.
		write(new File(STORE, "info"), "TypeCode=HmIP-PS\nName=HmIP-PS\nCCUFirmwareVersionMin=2.0\nFirmwareVersion=1.2.0\n");
		write(new File(STORE, "changelog.txt"), "new\n");
		// A 100 byte image. With DATA frames 32 bytes apart it needs frames at 0, 32, 64 and 96,
		// which are the four DATA frames asserted below.
		byte[] image = new byte[100];
		Arrays.fill(image, (byte) 0x5A);
		Files.write(new File(STORE, "fw.eq3").toPath(), image);

		HttpServer client = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		client.createContext("/", exchange -> {
			clientCalls.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			// Every call gets an empty XML-RPC array as its answer, whatever the method.
			byte[] answer = "<?xml version=\"1.0\"?><methodResponse><params><param><value><array><data/></array></value></param></params></methodResponse>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		client.start();
		try (Socket radio = new Socket("127.0.0.1", Integer.parseInt(settings.getProperty("Radio.Port")))) {
			BufferedReader radioLines = new BufferedReader(new InputStreamReader(radio.getInputStream(), StandardCharsets.US_ASCII));
			// Registers the embedded server as the XML-RPC client with id otau; the test then
			// waits for the frames of the background delivery.
			rpc(settings, "init", "http://127.0.0.1:" + client.getAddress().getPort(), "otau");

			List<OTAUFrameType> delivered = new ArrayList<>();
			// Collects OTAU frame types until UPDATE_END. LIVE lines and frames of other kinds are
			// skipped, because otauFrame returns null for them.
			while (!delivered.contains(OTAUFrameType.UPDATE_END)) {
				OTAUFrame frame = otauFrame(radioLines.readLine());
				if (frame != null) {
					delivered.add(frame.getOTAUFrameType());
				}
			}
			OTAUFrameType data = OTAUFrameType.UPDATE_DATA;
			assertEquals(Arrays.asList(OTAUFrameType.UPDATE_INIT, data, data, data, data, OTAUFrameType.UPDATE_END), delivered);
			// take blocks, so this waits until the server reports the delivered update to the
			// client, dropping the calls that come before it.
			for (String call = clientCalls.take(); !call.contains("UPDATE_PENDING"); call = clientCalls.take()) {
				// the client gets other calls first (listDevices, newDevices)
			}
			String description = rpc(settings, "getDeviceDescription", DEVICE);
			// The description text is the failure message, so a failing run shows what the server
			// returned.
			assertTrue(description, description.contains("READY_FOR_UPDATE") && description.contains("1.2.0"));

			// XML-RPC encodes true as <boolean>1</boolean>.
			assertTrue(rpc(settings, "installFirmware", DEVICE).contains("<boolean>1</boolean>"));
			OTAUFrame doFrame = null;
			// Skips every other line until the server sends UPDATE_DO.
			while (doFrame == null || doFrame.getOTAUFrameType() != OTAUFrameType.UPDATE_DO) {
				doFrame = otauFrame(radioLines.readLine());
			}
			// The first four bytes of the image's SHA-256 digest, read as an int, must equal the
			// value that UPDATE_DO carries in its manufacturer code field.
			byte[] mac = MessageDigest.getInstance("SHA-256").digest(image);
			assertEquals(ByteArrayUtils.readInt(mac, 0, 4), doFrame.getManufacturerCode());

			// live update: INFO frame (count, SGTIN reversed: 3 address bytes and 9 more, bootloader version)
			byte[] sgtin = ByteArrayUtils.getBytes(DEVICE);
			ArrayUtils.reverse(sgtin);
			// DEVICE gives a 12 byte SGTIN, so the payload is 2 + 12 + 3 = 17 bytes.
			byte[] info = ArrayUtils.addAll(ArrayUtils.addAll(new byte[] { 0x05, 0x01 }, sgtin), new byte[] { 1, 0, 0 });
			// Checks the test's own encoding first: InfoFrame must read the SGTIN back in normal
			// order, so a wrong payload fails here and not in the server.
			assertArrayEquals(ByteArrayUtils.getBytes(DEVICE), new InfoFrame(info).getSgtin());
			radio.getOutputStream().write(("LIVE " + ByteArrayUtils.getHexString(info) + "\n").getBytes(StandardCharsets.US_ASCII));
			String line = radioLines.readLine();
			// Other lines can still arrive on the same socket, so lines are read until the LIVE
			// answer.
			while (!line.startsWith("LIVE ")) {
				line = radioLines.readLine();
			}
			byte[] updateInit = ByteArrayUtils.getBytes(line.substring(5));
			assertEquals(14, updateInit.length);
			// The answer must echo 05 02 and then the first three bytes of the reversed SGTIN.
			assertArrayEquals(new byte[] { 0x05, 0x02, sgtin[0], sgtin[1], sgtin[2] }, Arrays.copyOf(updateInit, 5));
		} finally {
			// Stops the embedded client whatever the outcome; try-with-resources closes the radio
			// socket.
			client.stop(0);
		}
	}

	private static OTAUFrame otauFrame(String line) throws Exception {
		// LIVE lines are not radio frames, so they return null, the same as any frame that is not
		// OTAU.
		if (line.startsWith("LIVE ")) {
			return null;
		}
		IHomeMaticIPFrame frame = HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getBytes(line));
		return frame instanceof OTAUFrame ? (OTAUFrame) frame : null;
	}

	private static String rpc(Properties settings, String method, String... params) throws IOException {
		StringBuilder call = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>").append(method).append("</methodName><params>");
		for (String param : params) {
			call.append("<param><value><string>").append(param).append("</string></value></param>");
		}
		// Posts the call to the server's legacy port and returns the response XML as text, which
		// the callers search with contains.
		return HMServerHarness.post("http://127.0.0.1:" + settings.getProperty("Legacy.Port") + "/", "text/xml",
				call.append("</params></methodCall>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void write(File file, String content) throws IOException {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] readAll(java.io.InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the body until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
