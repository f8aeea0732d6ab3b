package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrameAnswerStatusType;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrameType;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUGenericDeviceFrameDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUBaseHandlerResponseDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUDeviceAbortedHandlerResponse;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUHandlerResponseCode;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Delivers a firmware image to its devices on one access point: UPDATE_INIT to each device, the image in UPDATE_DATA
 * frames of {@value #CHUNK_SIZE} bytes (frame address = byte offset in the image), then UPDATE_END to each device.
 * Each frame is a transaction of the access point ({@link TransactionTaskFactory#createNewOTAUTransaction}, started by a
 * {@link StartWorkerDTO} on {@code rf.out.hmip}); the next frame goes out when the transactions of the previous one
 * ended, after the frame delay.
 * <p>
 * Addressing: every DATA frame whose number is a multiple of the check interval goes to each device, answered (so a
 * unicast handler, interval 1, sends everything to its device); the others go once to all devices
 * ({@link HomeMaticIPFrameFactory#BROADCAST_ADDRESS}), unanswered. A device reporting a missing frame (UPDATE_STATUS
 * NAK_MISSING_UPDATE_FRAME) gets it again before END; UPDATE_CONTINUE makes the delivery go on at its frame address.
 * <p>
 * Transaction results arrive as notifications with the caller id <code>OTAU_HANDLER_&lt;handler id&gt;</code> and the
 * frame's request id (the subsystem forwards them to <code>BACKEND_NOTIFICATION_OTAU_HANDLER_&lt;handler id&gt;</code>):
 * RESPONSE_NAK, UNKNOWN_DEVICE and INVALID_CHANNEL mean failed, TRANSMISSION_PENDING is no result yet, any other type
 * means done. Device frames arrive on <code>HANDLER_NOTIFICATION_OTAU_HANDLER_&lt;handler id&gt;</code>.
 * <p>
 * Reports on {@code firmware.update.handler.response}: TASK_STARTED (TASK_CONTINUED for an interrupted update) at
 * start; TASK_FINISHED when every device acknowledged END; DEVICE_ABORTED for a device that failed while others go on;
 * TASK_ABORTED when no device is left, a frame to all devices failed, or on {@link #abort()}; TASK_SUSPENDED when the
 * access point is disconnected or (radio) its duty cycle reached {@value #SUSPEND_DUTY_CYCLE_THRESHOLD}%.
 */
public abstract class AbstractUpdateHandler {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(AbstractUpdateHandler.class);

	/** Image bytes per DATA frame */
	private static final int CHUNK_SIZE = 32;

	private static final float SUSPEND_DUTY_CYCLE_THRESHOLD = 80.0f;

	private static final AtomicInteger HANDLER_COUNTER = new AtomicInteger();

	private static final byte[] SOURCE = new byte[3];

	private final Vertx vertx;
	private final String handlerId = String.valueOf(HANDLER_COUNTER.incrementAndGet());
	private final ShareableHMIPAccessPoint accessPoint;
	private final FirmwareImage image;
	private final DeviceType deviceType;
	private final byte updateId;
	private final int checkInterval;
	private final long frameDelay;

	/** Devices still in the update, by id */
	private final Map<String, HMIPDevice> devices = new LinkedHashMap<>();
	/** Running transactions: request id -> device (null for a frame to all devices) */
	private final Map<Integer, HMIPDevice> pending = new HashMap<>();
	/** Frame addresses reported missing */
	private final TreeSet<Integer> missing = new TreeSet<>();
	private final List<MessageConsumer<JsonObject>> consumers = new ArrayList<>();

	private int requestCounter;
	private boolean active;
	private boolean initSent;
	private boolean endSent;
	private int nextAddress;
	private int dataFrameCount;

	protected AbstractUpdateHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint, FirmwareImage image, DeviceType deviceType, byte updateId,
			Collection<HMIPDevice> devices, int checkInterval, long frameDelay) {
		this.vertx = vertx;
		this.accessPoint = accessPoint;
		this.image = image;
		this.deviceType = deviceType;
		this.updateId = updateId;
		this.checkInterval = Math.max(1, checkInterval);
		this.frameDelay = frameDelay;
		for (HMIPDevice device : devices) {
			this.devices.put(device.getID(), device);
		}
	}

	public String getHandlerId() {
		return handlerId;
	}

	public Set<String> getDeviceIDs() {
		return new LinkedHashSet<>(devices.keySet());
	}

	public ShareableHMIPAccessPoint getAccessPoint() {
		return accessPoint;
	}

	public byte getUpdateId() {
		return updateId;
	}

	public FirmwareImage getFirmwareImage() {
		return image;
	}

	/**
	 * Starts delivering the image from its beginning.
	 *
	 * @param newUpdate
	 *            <code>false</code> if this continues an interrupted update of the devices
	 */
	public void start(boolean newUpdate) {
		active = true;
		consumers.add(vertx.eventBus().consumer("BACKEND_NOTIFICATION_" + getCallerId(), message -> handleTransactionResult(message.body())));
		consumers.add(vertx.eventBus().consumer("HANDLER_NOTIFICATION_" + getCallerId(), message -> handleDeviceFrame(message.body())));
		respond(new OTAUBaseHandlerResponseDTO(handlerId, newUpdate ? OTAUHandlerResponseCode.TASK_STARTED : OTAUHandlerResponseCode.TASK_CONTINUED));
		sendNext();
	}

	/**
	 * Stops the delivery and reports TASK_ABORTED.
	 */
	public void abort() {
		if (active) {
			finish(OTAUHandlerResponseCode.TASK_ABORTED);
		}
	}

	private String getCallerId() {
		return "OTAU_HANDLER_" + handlerId;
	}

	/**
	 * Sends the next frame, or ends the update, once no transaction of this handler runs any more.
	 */
	private void sendNext() {
		if (!active || !pending.isEmpty()) {
			return;
		}
		if (!accessPoint.isConnected() || (getListenerMode() != ListenerMode.PERMANENT_LISTENER_WIRED && accessPoint.getDutyCycle() >= SUSPEND_DUTY_CYCLE_THRESHOLD)) {
			finish(OTAUHandlerResponseCode.TASK_SUSPENDED);
			return;
		}
		if (!initSent) {
			initSent = true;
			sendToEachDevice(destination -> HomeMaticIPFrameFactory.createOtauInitCommand(SOURCE, destination, true,
					accessPoint.getApplicationSequenceNumber(), deviceType.getManufacturerCode(), deviceType.getId(), image.getVersion().getMajor(),
					image.getVersion().getMinor(), image.getVersion().getPatch(), image.getData().length, updateId, getListenerMode()));
			return;
		}
		Integer address = missing.pollFirst();
		if (address == null && nextAddress < image.getData().length) {
			address = nextAddress;
			nextAddress += CHUNK_SIZE;
			dataFrameCount++;
			if (dataFrameCount % checkInterval != 0) {
				sendFrame(createDataFrame(HomeMaticIPFrameFactory.BROADCAST_ADDRESS, false, address), null);
				return;
			}
		}
		if (address != null) {
			final int frameAddress = address;
			sendToEachDevice(destination -> createDataFrame(destination, true, frameAddress));
			return;
		}
		if (!endSent) {
			endSent = true;
			sendToEachDevice(destination -> HomeMaticIPFrameFactory.createOtauEndCommand(SOURCE, destination, true,
					accessPoint.getApplicationSequenceNumber(), updateId, getListenerMode()));
			return;
		}
		finish(OTAUHandlerResponseCode.TASK_FINISHED);
	}

	private OTAUFrame createDataFrame(byte[] destination, boolean answerRequested, int address) {
		byte[] data = Arrays.copyOfRange(image.getData(), address, Math.min(address + CHUNK_SIZE, image.getData().length));
		return HomeMaticIPFrameFactory.createOtauDataCommand(SOURCE, destination, answerRequested, accessPoint.getApplicationSequenceNumber(),
				updateId, address, data, getListenerMode());
	}

	private ListenerMode getListenerMode() {
		return devices.values().iterator().next().getListenerMode();
	}

	private void sendToEachDevice(Function<byte[], OTAUFrame> frameForAddress) {
		for (HMIPDevice device : devices.values()) {
			sendFrame(frameForAddress.apply(ByteArrayUtils.getBytes(device.getAddress())), device);
		}
	}

	/**
	 * Sends a frame as a transaction of the access point.
	 *
	 * @param device
	 *            the addressed device, <code>null</code> for a frame to all devices
	 */
	private void sendFrame(OTAUFrame frame, HMIPDevice device) {
		int requestId = ++requestCounter;
		pending.put(requestId, device);
		List<IDevice> transactionDevices = device != null ? Collections.<IDevice> singletonList(device) : new ArrayList<IDevice>(devices.values());
		logger.debug("AP {}: OTAU handler {} sends {} to {}", accessPoint.getID(), handlerId, frame.getOTAUFrameType(),
				device != null ? device.getID() : "all devices");
		Transaction transaction = TransactionTaskFactory.createNewOTAUTransaction(accessPoint, frame, getCallerId(), requestId, transactionDevices);
		if (accessPoint.getTransactionManager().addTransaction(transaction)) {
			vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
		}
	}

	private void handleTransactionResult(JsonObject json) {
		BaseNotificationDTO result = new BaseNotificationDTO();
		result.init(json);
		if (!active || !getCallerId().equals(result.getCallerId()) || !pending.containsKey(result.getRequestId())
				|| result.getNotificationType() == BackendNotificationType.TRANSMISSION_PENDING) {
			return;
		}
		HMIPDevice device = pending.remove(result.getRequestId());
		switch (result.getNotificationType()) {
		case RESPONSE_NAK:
		case UNKNOWN_DEVICE:
		case INVALID_CHANNEL:
			if (device == null || devices.size() == 1) {
				logger.info("AP {}: OTAU handler {}: frame not delivered, giving up", accessPoint.getID(), handlerId);
				finish(OTAUHandlerResponseCode.TASK_ABORTED);
				return;
			}
			devices.remove(device.getID());
			respond(new OTAUDeviceAbortedHandlerResponse(handlerId, device.getID()));
			break;
		default:
			break;
		}
		if (pending.isEmpty()) {
			if (frameDelay > 0) {
				vertx.setTimer(frameDelay, timerId -> sendNext());
			} else {
				sendNext();
			}
		}
	}

	/**
	 * Takes note of what a device reports: a missing frame, or where to continue.
	 */
	private void handleDeviceFrame(JsonObject json) {
		OTAUGenericDeviceFrameDTO event = new OTAUGenericDeviceFrameDTO();
		event.init(json);
		try {
			IHomeMaticIPFrame parsed = HomeMaticIPFrameFactory.parseFrameData(event.getFrameData());
			if (!active || !(parsed instanceof OTAUFrame)) {
				return;
			}
			OTAUFrame frame = (OTAUFrame) parsed;
			if (frame.getOTAUFrameType() == OTAUFrameType.UPDATE_STATUS && frame.getAnswer().getStatusType() == OTAUFrameAnswerStatusType.NAK_MISSING_UPDATE_FRAME
					&& frame.getAnswer().getUpdateId() == updateId && isImageAddress(frame.getAnswer().getFrameAddress())) {
				logger.debug("AP {}: Device {} misses OTAU frame {}", accessPoint.getID(), event.getDeviceId(), frame.getAnswer().getFrameAddress());
				missing.add(frame.getAnswer().getFrameAddress());
				endSent = false;
			} else if (frame.getOTAUFrameType() == OTAUFrameType.UPDATE_CONTINUE && frame.getUpdateId() == updateId
					&& isImageAddress(frame.getUpdateFrameAddress())) {
				logger.debug("AP {}: Device {} continues OTAU at frame {}", accessPoint.getID(), event.getDeviceId(), frame.getUpdateFrameAddress());
				nextAddress = frame.getUpdateFrameAddress();
				endSent = false;
			}
		} catch (Exception e) {
			logger.warn("AP {}: OTAU frame from device {} could not be parsed {}", accessPoint.getID(), event.getDeviceId(), e);
		}
	}

	private boolean isImageAddress(int address) {
		return address >= 0 && address < image.getData().length && address % CHUNK_SIZE == 0;
	}

	private void finish(OTAUHandlerResponseCode code) {
		active = false;
		for (MessageConsumer<JsonObject> consumer : consumers) {
			consumer.unregister();
		}
		consumers.clear();
		respond(new OTAUBaseHandlerResponseDTO(handlerId, code));
	}

	private void respond(OTAUBaseHandlerResponseDTO response) {
		vertx.eventBus().send("firmware.update.handler.response", response.toJson());
	}
}
