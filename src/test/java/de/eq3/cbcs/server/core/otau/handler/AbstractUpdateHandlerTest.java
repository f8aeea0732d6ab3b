/*
 * Drives update handlers through the access point's TransactionManager, with Vert.x event bus
 * consumers standing in for the radio writer and the subsystem. A publish to rf.out.hmip triggers
 * runTransactions. That method takes the tasks one by one, records each frame it sends as text in
 * sent and finishes transactions. A frame to SILENT produces a RESPONSE_NAK notification instead.
 * Handler responses arrive as strings in responses, so a test can take them in order while sent
 * shows the order of the frames.
 */
package de.eq3.cbcs.server.core.otau.handler;

import static org.junit.Assert.assertEquals;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.hmipcommand.ICallbackTask;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrameType;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.server.core.otau.util.FirmwareVersion;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUGenericDeviceFrameDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUNotificationType;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An update handler delivering a 70 byte image (DATA frames at 0, 32 and 64) through the access point's transactions.
 * The test plays the writer (every task of a transaction is carried out; a frame to the silent device makes its
 * transaction fail with RESPONSE_NAK) and the subsystem's forwarding of results and device frames to the handler.
 */
public class AbstractUpdateHandlerTest {

	/**
	 * Frames to this address never succeed, which is how a failed device is simulated.
	 */
	private static final String SILENT = "222222";

	private Vertx vertx;
	private ShareableHMIPAccessPoint accessPoint;
	/**
	 * One entry per frame: its type, the data address for DATA frames, the hex destination, and "
	 * unanswered" when no answer is requested.
	 */
	private final List<String> sent = new ArrayList<>();
	/**
	 * Each entry is a response code, followed by the device id when the message names one.
	 */
	private final BlockingQueue<String> responses = new LinkedBlockingQueue<>();
	private AbstractUpdateHandler handler;
	/** The device reports frame 0 missing once */
	private boolean reportMissing;

	@Before
	public void setUp() {
		vertx = Vertx.vertx();
		accessPoint = new ShareableHMIPAccessPoint("AP", "0A1C30");
		accessPoint.setConnected(true);
		vertx.eventBus().<JsonObject> consumer("firmware.update.handler.response", message -> responses.add(message.body().getString(
				"otau.handler.response.code") + (message.body().containsKey("device.id") ? " " + message.body().getString("device.id") : "")));
		// Forwards each backend notification to BACKEND_NOTIFICATION_ plus its caller id, as the
		// subsystem would for the handler that started the transaction.
		vertx.eventBus().<JsonObject> consumer("backend.notification.hmip", message -> vertx.eventBus().publish(
				"BACKEND_NOTIFICATION_" + message.body().getString("caller.id"), message.body()));
		// Each message to rf.out.hmip works off every task queued at that moment.
		vertx.eventBus().consumer("rf.out.hmip", message -> runTransactions());
	}

	@After
	public void tearDown() {
		vertx.close();
	}

	/** Sends each frame task; the transaction's own last task reports a delivered frame */
	private void runTransactions() {
		TransactionManager transactions = accessPoint.getTransactionManager();
		// getNextTask returns null once nothing is queued, which ends the loop.
		for (Object task; (task = transactions.getNextTask()) != null;) {
			// Callback tasks run on the vertx instance. Every other task is cast to a
			// SendFrameCommand that carries an OTAUFrame.
			if (task instanceof ICallbackTask) {
				((ICallbackTask) task).execute(vertx);
			} else {
				OTAUFrame frame = (OTAUFrame) ((SendFrameCommand) task).getFrame();
				String destination = ByteArrayUtils.getHexString(frame.getHeader().getDestination());
				sent.add(frame.getOTAUFrameType() + (frame.getOTAUFrameType() == OTAUFrameType.UPDATE_DATA ? " " + frame.getUpdateFrameAddress() : "")
						+ " " + destination + (frame.getHeader().isFlagSet(MacHeader.FLAG_ANSWER_REQUESTED) ? "" : " unanswered"));
				if (destination.equals(SILENT)) {
					// The failing transaction is finished before the NAK is published, so the
					// handler learns of the failure only through the notification.
					Transaction transaction = transactions.getCurrentTransaction();
					transactions.finishTransaction();
					vertx.eventBus().publish("backend.notification.hmip", new AccessPointNotificationDTO("AP", transaction.getCallerID(),
							transaction.getRequestID(), BackendNotificationType.RESPONSE_NAK).toJson());
					continue;
				}
				// Reports frame 0 missing on the first DATA frame only, then clears the flag.
				if (reportMissing && frame.getOTAUFrameType() == OTAUFrameType.UPDATE_DATA) {
					reportMissing = false;
					reportMissingFrame(frame.getHeader().getDestination());
				}
			}
			// Once the task just carried out has completed its transaction, the transaction is
			// closed so the next one can start.
			if (transactions.taskFinishedSuccessfully()) {
				transactions.finishTransaction();
			}
		}
	}

	/** UPDATE_STATUS NAK_MISSING_UPDATE_FRAME for frame 0 of the handler's update */
	private void reportMissingFrame(byte[] device) {
		OTAUFrame status = new OTAUFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_OTAU, 0, device, new byte[3], (byte) 1));
		try {
			// The handler's update id is shifted into the high four bits of the third byte; an
			// update id of 2 gives 0x20.
			status.setPayload(new byte[] { OTAUFrameType.UPDATE_STATUS.getValue(), 0x01, (byte) (handler.getUpdateId() << 4), 0, 0 });
			// getUsedData keeps only the filled bytes of the raw frame before the frame is wrapped
			// in the DTO.
			byte[] data = ByteArrayUtils.getUsedData(status.getRawFrameData());
			// Published straight to the handler's own notification address, as the subsystem would
			// forward a device frame.
			vertx.eventBus().publish("HANDLER_NOTIFICATION_OTAU_HANDLER_" + handler.getHandlerId(), new OTAUGenericDeviceFrameDTO(
					OTAUNotificationType.FIRMWARE_UPDATE_OTAU_FRAME_EVENT, "AP", "DEVICE", data).toJson());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private HMIPDevice device(String address) {
		// Builds the id from a fixed prefix and the address without its first character; 111111
		// gives 3014F711A000000000011111.
		return new ShareableHMIPDevice(accessPoint, "3014F711A0000000000" + address.substring(1), address, DeviceType.getDeviceType("HmIP-PS"),
				ListenerMode.PERMANENT_LISTENER);
	}

	private static FirmwareImage image() {
		// 70 zero bytes, which gives DATA frames at 0, 32 and 64.
		return new FirmwareImage(new FirmwareVersion("1.2.0"), new byte[70]);
	}

	private void run() throws InterruptedException {
		// start runs on the vertx context, and the test waits up to 5 s for TASK_STARTED. poll
		// returns null on timeout, which fails the comparison.
		vertx.runOnContext(v -> handler.start(true));
		assertEquals("TASK_STARTED", responses.poll(5, TimeUnit.SECONDS));
	}

	@Test(timeout = 10000)
	public void resendsMissingFrame() throws Exception {
		reportMissing = true;
		handler = new PermanentListenerUnicastHandler(vertx, accessPoint, image(), DeviceType.getDeviceType("HmIP-PS"), (byte) 2,
				Arrays.asList(device("111111")));
		run();
		assertEquals("TASK_FINISHED", responses.take());
		// Frame 0 appears twice: the missing report arrives with its first DATA, and the handler
		// sends it again before 32 and 64.
		assertEquals(Arrays.asList("UPDATE_INIT 111111", "UPDATE_DATA 0 111111", "UPDATE_DATA 0 111111", "UPDATE_DATA 32 111111",
				"UPDATE_DATA 64 111111", "UPDATE_END 111111"), sent);
	}

	/** Check interval 2: DATA frames 1 and 3 go once to all devices, frame 2 to each; a device that fails is left out */
	@Test(timeout = 10000)
	public void multicastGoesOnWithoutFailedDevice() throws Exception {
		HMIPDevice good = device("111111");
		HMIPDevice silent = device(SILENT);
		handler = new PermanentListenerMulticastHandler(vertx, accessPoint, image(), good.getDeviceType(), (byte) 1,
				new HashSet<>(Arrays.asList(good, silent)), 2);
		run();
		// The silent device's INIT fails, so DEVICE_ABORTED comes before TASK_FINISHED, and
		// afterwards only the good device remains in the handler's ids.
		assertEquals("DEVICE_ABORTED " + silent.getID(), responses.take());
		assertEquals("TASK_FINISHED", responses.take());
		assertEquals(new HashSet<>(Arrays.asList(good.getID())), handler.getDeviceIDs());
		String all = ByteArrayUtils.getHexString(de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory.BROADCAST_ADDRESS);
		// INIT goes to each device on its own, in no fixed order because the devices sit in a
		// HashSet, so only the set of the first two frames is compared.
		assertEquals(new HashSet<>(Arrays.asList("UPDATE_INIT 111111", "UPDATE_INIT " + SILENT)), new HashSet<>(sent.subList(0, 2)));
		// DATA 0 and 64 go to the broadcast address without an answer request; DATA 32 and END go
		// to 111111 only.
		assertEquals(Arrays.asList("UPDATE_DATA 0 " + all + " unanswered", "UPDATE_DATA 32 111111", "UPDATE_DATA 64 " + all + " unanswered",
				"UPDATE_END 111111"), sent.subList(2, sent.size()));
	}
}
