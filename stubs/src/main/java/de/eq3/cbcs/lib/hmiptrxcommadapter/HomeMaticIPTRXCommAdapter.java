package de.eq3.cbcs.lib.hmiptrxcommadapter;

import de.eq3.cbcs.lib.communicationadapter.BurstMode;
import de.eq3.cbcs.lib.communicationadapter.ICommunicationAdapter;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.protocol.hmip.application.AnswerFrame;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;
import de.eq3.cbcs.server.core.live_otau.DeviceLiveUpdateSubsystem;
import de.eq3.cbcs.server.core.vertx.KeyServerWorker;
import de.eq3.cbcs.server.core.vertx.dto.IncomingFrameDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;
import io.vertx.core.net.NetServer;
import io.vertx.core.net.NetServerOptions;
import io.vertx.core.net.NetSocket;
import io.vertx.core.parsetools.RecordParser;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * STAND-IN for hardware: the HomeMatic IP radio module of the access point (HmIP-RFUSB / RPI-RF-MOD) and the devices
 * it talks to. It answers each call the way the module would: every call is acknowledged on
 * {@link ICommunicationAdapter#MODULE_ANSWER_ADDRESS} with the duty cycle (the air time of the last hour's frames against
 * the 1 % limit); inclusion data are computed from the request; a sent frame that requests an answer is answered by the
 * addressed device with an ACK (ANSWER frame on rf.in.hmip), except by the devices listed in Radio.SilentDevices (comma
 * separated radio addresses), which never answer (the module then reports NO_ANSWER).
 * <p>
 * Identity: Radio.SGTIN (access point id) and Radio.Address. It listens on 127.0.0.1:Radio.Port: each line a client
 * writes there is the hex of a frame the module receives (a device's status report, key press, inclusion request, ...),
 * handed on to rf.in.hmip; each frame the module sends is printed and written to every client as a hex line.
 * Live-update frames (of devices in bootloader mode) go as lines "LIVE &lt;hex&gt;" both ways: received ones are handed on
 * to {@link DeviceLiveUpdateSubsystem#LIVE_UPDATE_IN}, those on {@link DeviceLiveUpdateSubsystem#LIVE_UPDATE_OUT} are sent.
 */
public class HomeMaticIPTRXCommAdapter implements ICommunicationAdapter {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(HomeMaticIPTRXCommAdapter.class);

	/** RSSI (magnitude of the dBm value) of the frames the devices send */
	private static final int DEVICE_RSSI = 65;
	/** Air time of a wake-up burst in ms */
	private static final double BURST_AIR_TIME = 360;
	/** Line prefix of live-update frames */
	private static final String LIVE_UPDATE_PREFIX = "LIVE ";

	private final Set<NetSocket> clients = new CopyOnWriteArraySet<>();
	/** (time, air time in ms) of the frames of the last hour */
	private final Deque<double[]> airTimes = new ArrayDeque<>();
	private Vertx vertx;
	private NetServer server;
	private String accessPointId;
	private byte[] address;
	private List<String> silentDevices;
	private int answerSequenceNumber;

	@Override
	public void open(Vertx vertx, Handler<AsyncResult<Void>> done) {
		this.vertx = vertx;
		accessPointId = ServiceProperties.get("Radio.SGTIN", "3014F711A0001F5A4990A1C3");
		address = ByteArrayUtils.getBytes(ServiceProperties.get("Radio.Address", "0A1C30"));
		silentDevices = Arrays.asList(ServiceProperties.get("Radio.SilentDevices", "").toUpperCase().split(","));
		vertx.eventBus().<JsonObject> consumer(DeviceLiveUpdateSubsystem.LIVE_UPDATE_OUT,
				message -> transmit(LIVE_UPDATE_PREFIX + ByteArrayUtils.getHexString(message.body().getBinary("frame.data"))));
		server = vertx.createNetServer(new NetServerOptions().setHost("127.0.0.1").setPort(ServiceProperties.getInt("Radio.Port", 32011)));
		server.connectHandler(socket -> {
			clients.add(socket);
			socket.closeHandler(v -> clients.remove(socket));
			socket.handler(RecordParser.newDelimited("\n", line -> receive(line.toString().trim())));
		});
		server.listen(result -> {
			logger.info("Radio module {} ({}) listens on {}", accessPointId, ByteArrayUtils.getHexString(address), result.succeeded()
					? result.result().actualPort() : result.cause());
			done.handle(result.succeeded() ? Future.succeededFuture() : Future.failedFuture(result.cause()));
		});
	}

	@Override
	public void close() {
		if (server != null) {
			server.close();
		}
	}

	/**
	 * A frame received over the air (hex), handed on to rf.in.hmip.
	 */
	private void receive(String hex) {
		if (hex.startsWith(LIVE_UPDATE_PREFIX)) {
			vertx.eventBus().send(DeviceLiveUpdateSubsystem.LIVE_UPDATE_IN, new JsonObject().put("accesspoint.id", accessPointId)
					.put("frame.data", ByteArrayUtils.getBytes(hex.substring(LIVE_UPDATE_PREFIX.length()).trim())));
		} else if (!hex.isEmpty()) {
			vertx.eventBus().send("rf.in.hmip",
					new IncomingFrameDTO(accessPointId, ByteArrayUtils.getBytes(hex), DEVICE_RSSI, System.currentTimeMillis()).toJson());
		}
	}

	@Override
	public void sendFrame(byte[] data, BurstMode burstMode, String accessPointId, int transactionId) {
		String hex = ByteArrayUtils.getHexString(data);
		transmit(hex);
		addAirTime(data.length, burstMode);
		try {
			MacHeader header = HomeMaticIPFrameFactory.parseHeader(ByteBuffer.wrap(data));
			String destination = ByteArrayUtils.getHexString(header.getDestination());
			boolean answer = header.isFlagSet(MacHeader.FLAG_ANSWER_REQUESTED)
					&& !Arrays.equals(header.getDestination(), HomeMaticIPFrameFactory.BROADCAST_ADDRESS);
			if (answer && silentDevices.contains(destination)) {
				answerModule(transactionId, "NO_ANSWER");
				return;
			}
			answerModule(transactionId, "ACK");
			if (answer) {
				byte sequenceNumber = header instanceof ApplicationHeader ? ((ApplicationHeader) header).getApplicationSequencenumber()
						: (byte) ++answerSequenceNumber;
				AnswerFrame ack = new AnswerFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_ANSWER, 0, header.getDestination(),
						address, sequenceNumber), true);
				receive(ByteArrayUtils.getHexString(ByteArrayUtils.getUsedData(ack.getRawFrameData())));
			}
		} catch (InvalidParameterLengthException | InvalidEnumValueException | RuntimeException e) {
			logger.warn("Radio module: frame {} not understood: {}", hex, e.toString());
			answerModule(transactionId, "NAK");
		}
	}

	/**
	 * Prints a frame the module sends and writes it to the clients.
	 */
	private void transmit(String line) {
		System.out.println("Radio module sends " + line);
		clients.forEach(client -> client.write(Buffer.buffer(line + "\n")));
	}

	private synchronized void addAirTime(int length, BurstMode burstMode) {
		double airTime = (length + 10) * 8 / 100.0; // 100 kbit/s plus preamble and sync word
		if (burstMode == BurstMode.Burst) {
			airTime += BURST_AIR_TIME;
		} else if (burstMode == BurstMode.TrippleBurst) {
			airTime = 3 * (airTime + BURST_AIR_TIME);
		}
		airTimes.add(new double[] { System.currentTimeMillis(), airTime });
	}

	/**
	 * @return the air time of the last hour against the 1 % limit (36 s), in percent
	 */
	private synchronized float getDutyCycleValue() {
		while (!airTimes.isEmpty() && airTimes.peek()[0] < System.currentTimeMillis() - 3600000) {
			airTimes.remove();
		}
		return (float) Math.round(airTimes.stream().mapToDouble(a -> a[1]).sum() / 360);
	}

	private void answerModule(int transactionId, String status) {
		vertx.eventBus().send(MODULE_ANSWER_ADDRESS, new JsonObject().put("accesspoint.id", accessPointId)
				.put("transaction.id", transactionId).put("status", status).put("accesspoint.dutycycle", getDutyCycleValue()));
	}

	public void addLinkPartner(int ipAddress, int operationMode, int routerAddress, String accessPointId, int transactionId) {
		logger.debug("Radio module: link partner {} added (operation mode {}, router {})", Integer.toHexString(ipAddress), operationMode,
				Integer.toHexString(routerAddress));
		answerModule(transactionId, "ACK");
	}

	public void removeLinkPartner(int ipAddress, String accessPointId, int transactionId) {
		logger.debug("Radio module: link partner {} removed", Integer.toHexString(ipAddress));
		answerModule(transactionId, "ACK");
	}

	public void setDefaultIP(byte[] ipAddress, String accessPointId, int transactionId) {
		address = ipAddress;
		answerModule(transactionId, "ACK");
	}

	/**
	 * Computes the inclusion data of a joining device (see {@link KeyServerWorker#computeInclusionData}).
	 */
	public void getInclusionData(byte[] sgtin, byte[] nonce, byte[] oneTimeKey, String accessPointId, int transactionId) {
		answerModule(transactionId, "ACK");
		vertx.eventBus().send(INCLUSION_DATA_ADDRESS, KeyServerWorker.computeInclusionData(accessPointId, sgtin, nonce, oneTimeKey));
	}

	public void getConnectionData(byte[] nonce, byte[] webSocketKey, String accessPointId, int transactionId) {
		answerModule(transactionId, "ACK");
	}

	public void factoryReset(String accessPointId, int transactionId) {
		answerModule(transactionId, "ACK");
	}

	public void getDutyCycle(String accessPointId, int transactionId) {
		answerModule(transactionId, "ACK");
	}

	public void getCarrierSense(String accessPointId, int transactionId) {
		answerModule(transactionId, "ACK");
	}

	public void getDefaultIP(String accessPointId, int transactionId) {
		answerModule(transactionId, "ACK");
	}

	public void sendOnOtauInterval(boolean startNewInterval, byte[] data, BurstMode burstMode, String accessPointId, int transactionId) {
		sendFrame(data, burstMode, accessPointId, transactionId);
	}

	public void cancelOtauInterval(String accessPointId, int transactionId) {
		answerModule(transactionId, "ACK");
	}

	public void sendInclusionAcceptWithLocalKey(int destination, byte[] sgtin, byte[] nonce, byte[] oneTimeKey, byte[] localKey,
			int newAddress, byte[] sequenceNumber, String accessPointId, int transactionId, byte[] routerAddress) {
		answerModule(transactionId, "ACK");
	}

	public boolean disconnectAccessPoint(String accessPointId) {
		return true;
	}
}
