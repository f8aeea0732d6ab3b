/*
 * Processes one application frame received by an access point. The sender is looked up by the hex
 * form of its source address, repeats are dropped by the duplication checker, and firmware update
 * wake events and the RSSI are handled for every frame that gets through. The frame is then
 * dispatched by its class: answers and piggybacked ACKs go to settle, which compares them with the
 * transaction manager's current task (the state it shares with the writer on rf.out.hmip), and
 * status frames go to handleStatus, which converts, stores and publishes channel values. Frames
 * from unknown devices end after a debug log.
 */
package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.devicedescription.StateDescription;
import de.eq3.cbcs.devicedescription.StateParameter;
import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.HMIPDeviceFirmwareUpdateState;
import de.eq3.cbcs.devicemanagement.IChannel;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.IParameterValue;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.protocol.hmip.application.AnswerFrame;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.ChannelDataFrame;
import de.eq3.cbcs.protocol.hmip.application.StatusDataType;
import de.eq3.cbcs.protocol.hmip.application.StatusFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUGenericDeviceFrameDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUNotificationType;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUTransactionPendingDoUpdateDeviceEventDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUTransactionPendingUpdateDeviceEventDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelsValuesNotificationDTO;

import io.vertx.core.Vertx;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Application frames from devices (repeats within 45 s dropped by {@link HMIPApplicationFrameDuplicationChecker}):
 * <ul>
 * <li>ANSWER, or a status with piggyback ACK: settles the frame the current transaction waits for and wakes the writer</li>
 * <li>STATUS: each (channel, status data type, data) entry gives the values of the channel's state parameters with that
 * status data type (through their converters); they are stored on the channel and published as RECEIVED_STATUS_DATA
 * per channel and/or RECEIVED_STATUS_DATA_TRANSACTION for all channels, unchanged values only if so configured</li>
 * <li>OTAU: published on firmware.update.notification as FIRMWARE_UPDATE_OTAU_FRAME_EVENT</li>
 * <li>any frame of a woken device with a pending firmware update: FIRMWARE_UPDATE_TRANSACTION_PENDING_(DO_)UPDATE_DEVICE_EVENT</li>
 * </ul>
 * The RSSI of every frame is stored as RSSI_DEVICE on channel 0.
 */
public class HMIPApplicationHandler {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(HMIPApplicationHandler.class);

	/**
	 * The header is cast to ApplicationHeader, so the caller must pass only application frames.
	 * The three notify flags choose whether unchanged values are reported and which of the
	 * per-channel and whole-frame notifications are published.
	 */
	public static void handleApplicationFrame(ShareableHMIPAccessPoint accessPoint, IHomeMaticIPFrame frame, byte[] rawData, long timestamp,
			Vertx vertx, boolean notifyUnchangedStatus, int rssiDevice, boolean notifyChannelStatusAtomic,
			boolean notifyChannelStatusTransaction) {
		ApplicationHeader header = (ApplicationHeader) frame.getHeader();
		IDevice device = accessPoint.getDevice(ByteArrayUtils.getHexString(header.getSource()));
		if (device == null) {
			logger.debug("AP {}: {} from unknown device {}", accessPoint.getID(), frame.getFrameType(),
					ByteArrayUtils.getHexString(header.getSource()));
			return;
		}
		HMIPApplicationFrameDuplicationChecker checker = HMIPApplicationFrameDuplicationChecker.getInstance();
		// The checker is a single shared instance, so its history is locked while this device's
		// frame is checked and recorded.
		synchronized (checker) {
			if (checker.isFrameDuplicated(device.getID(), header, frame, timestamp)) {
				return;
			}
		}
		// a device that is not a permanent listener is awake now: it may get its pending firmware image or update start
		if (((HMIPDevice) device).isFirmwareUpdatePending()) {
			vertx.eventBus().publish("firmware.update.notification", new OTAUTransactionPendingUpdateDeviceEventDTO(device.getID()).toJson());
		} else if (device.getUpdateState() == HMIPDeviceFirmwareUpdateState.DO_UPDATE_PENDING && device.getListenerMode().isNonPermanentListener()) {
			vertx.eventBus().publish("firmware.update.notification", new OTAUTransactionPendingDoUpdateDeviceEventDTO(device.getID()).toJson());
		}
		// The RSSI is only stored when channel 0 describes an RSSI_DEVICE parameter. It is written
		// before dispatch, so duplicates never update it.
		if (device.getChannel(0).getStateParameter("RSSI_DEVICE") != null) {
			device.getChannel(0).setParameterValue("RSSI_DEVICE", timestamp, rssiDevice);
		}
		// An answer settles with its own ACK flag, so a NACK still ends the wait with false. A
		// status frame carrying a piggybacked ACK settles as true before its values are processed.
		if (frame instanceof AnswerFrame) {
			settle(accessPoint, device, header, ((AnswerFrame) frame).isAck(), vertx);
		} else if (frame instanceof StatusFrame) {
			if (((StatusFrame) frame).isPiggybackAppACK()) {
				settle(accessPoint, device, header, true, vertx);
			}
			handleStatus(accessPoint, device, (StatusFrame) frame, timestamp, vertx, notifyUnchangedStatus, notifyChannelStatusAtomic,
					notifyChannelStatusTransaction);
		} else if (frame instanceof OTAUFrame) {
			vertx.eventBus().publish("firmware.update.notification", new OTAUGenericDeviceFrameDTO(
					OTAUNotificationType.FIRMWARE_UPDATE_OTAU_FRAME_EVENT, accessPoint.getID(), device.getID(), rawData).toJson());
		}
	}

	/**
	 * The device answered: if the current task waits for its answer to this frame, the task is settled.
	 */
	private static void settle(ShareableHMIPAccessPoint accessPoint, IDevice device, ApplicationHeader answer, boolean ack, Vertx vertx) {
		// The answer is ignored unless the current task is a SendFrameCommand that expects an
		// answer.
		Object task = accessPoint.getTransactionManager().getCurrentTask();
		if (!(task instanceof SendFrameCommand) || !((SendFrameCommand) task).isAnwerFrameExpected()) {
			return;
		}
		SendFrameCommand command = (SendFrameCommand) task;
		MacHeader request = command.getFrame().getHeader();
		// The device must be the request's destination (compared case-insensitively). Application
		// requests must also match the sequence number: a request with 5 and an answer with 4
		// settles nothing. Other requests, such as network management frames, match by address
		// alone.
		if (device.getAddress().equalsIgnoreCase(ByteArrayUtils.getHexString(request.getDestination()))
				&& (!(request instanceof ApplicationHeader)
						|| ((ApplicationHeader) request).getApplicationSequencenumber() == answer.getApplicationSequencenumber())) {
			// The result is recorded before the writer is woken, so the writer sees it when it
			// resumes.
			command.setApplicationReceived(ack);
			vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
		}
	}

	private static void handleStatus(ShareableHMIPAccessPoint accessPoint, IDevice device, StatusFrame frame, long timestamp, Vertx vertx,
			boolean notifyUnchangedStatus, boolean notifyChannelStatusAtomic, boolean notifyChannelStatusTransaction) {
		// A TreeMap orders changes by channel index. For entries on channels 2 then 1,
		// RECEIVED_STATUS_DATA goes out for 1 before 2, and channel 1 seeds the transaction
		// notification.
		Map<Integer, Map<String, Object>> changes = new TreeMap<>();
		for (ChannelDataFrame.Entry entry : frame.getEntries()) {
			IChannel channel = device.getChannel(entry.getChannel());
			// Entries for an unknown channel, or one without a state description, are skipped.
			StateDescription states = channel == null ? null : channel.getChannelDescription().getChannelTypeDescription().getStateDescription();
			if (states == null) {
				continue;
			}
			for (StateParameter parameter : states.getParameters()) {
				try {
					// Each entry only feeds parameters whose status data type matches the entry's.
					// An unreadable data type or raw value is logged and skips just that
					// parameter.
					if (parameter.getStatusDataType() != StatusDataType.getByValue(entry.getDataType())) {
						continue;
					}
					Object value = parameter.getTypeConverter().toLogical(entry.getRawValue());
					IParameterValue old = channel.getParameterValue(parameter.getName());
					// The value is stored, with the frame's timestamp, even when unchanged.
					// Whether it changed is judged against the value held before this frame.
					channel.setParameterValue(parameter.getName(), timestamp, value);
					// A parameter with no previous value always counts as changed.
					if (notifyUnchangedStatus || old == null || !value.equals(old.getValue())) {
						changes.computeIfAbsent(entry.getChannel(), index -> new HashMap<>()).put(parameter.getName(), value);
					}
				} catch (ConversionException | InvalidEnumValueException e) {
					logger.debug("AP {}: device {} channel {}: {} not readable: {}", accessPoint.getID(), device.getID(), entry.getChannel(),
							parameter.getName(), e.getMessage());
				}
			}
		}
		// The combined notification is built while iterating, but published only when the flag is
		// set and at least one value was collected. A frame with no changes publishes nothing.
		DeviceChannelsValuesNotificationDTO transaction = null;
		for (Map.Entry<Integer, Map<String, Object>> channelChanges : changes.entrySet()) {
			if (notifyChannelStatusAtomic) {
				vertx.eventBus().publish("backend.notification.hmip", new DeviceChannelValuesNotificationDTO(accessPoint.getID(), device.getID(),
						channelChanges.getKey(), "event", -1, BackendNotificationType.RECEIVED_STATUS_DATA, channelChanges.getValue()).toJson());
			}
			if (transaction == null) {
				transaction = new DeviceChannelsValuesNotificationDTO(accessPoint.getID(), device.getID(), channelChanges.getKey(), "event", -1,
						BackendNotificationType.RECEIVED_STATUS_DATA_TRANSACTION, channelChanges.getValue());
			} else {
				// The first channel's values came in through the constructor; later channels are
				// added parameter by parameter under their own index.
				for (Map.Entry<String, Object> value : channelChanges.getValue().entrySet()) {
					transaction.putDeviceParameter(channelChanges.getKey(), value.getKey(), value.getValue());
				}
			}
		}
		if (notifyChannelStatusTransaction && transaction != null) {
			vertx.eventBus().publish("backend.notification.hmip", transaction.toJson());
		}
	}
}
