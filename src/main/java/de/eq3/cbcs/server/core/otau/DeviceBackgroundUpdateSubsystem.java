package de.eq3.cbcs.server.core.otau;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicedescription.HMIPDeviceDescription;
import de.eq3.cbcs.devicemanagement.HMIPAccessPoint;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.HMIPDeviceFirmwareLiveUpdateState;
import de.eq3.cbcs.devicemanagement.HMIPDeviceFirmwareUpdateState;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.IParameterValue;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrameAnswerStatusType;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrameType;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.server.core.otau.handler.AbstractUpdateHandler;
import de.eq3.cbcs.server.core.otau.handler.EventListenerUnicastHandler;
import de.eq3.cbcs.server.core.otau.handler.PermanentListenerMulticastHandler;
import de.eq3.cbcs.server.core.otau.handler.PermanentListenerUnicastHandler;
import de.eq3.cbcs.server.core.otau.handler.WiredMulticastHandler;
import de.eq3.cbcs.server.core.otau.handler.WiredUnicastHandler;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.server.core.otau.util.HMIPDeviceByErrorComparator;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUBaseCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUDeviceTypeCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUGenericDeviceCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUBaseNotificationDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUGenericDeviceFrameDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUTransactionPendingDoUpdateDeviceEventDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUTransactionPendingUpdateDeviceEventDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUBaseHandlerResponseDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUDeviceAbortedHandlerResponse;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.EnsuresCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDevicesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDutyCycleNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceUpdateStateNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDescDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceTypeDTO;

import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * OTAU update engine class. This class serves as the update engine for devices in permanently as also non permanently listening mode.<br>
 * Each access point will be checked for devices, which needs an update. All those access points will be organized in a queue. Then for every access point <br>
 * a handler for updating devices will be started. For permanent listeners a {@link PermanentListenerMulticastHandler} or {@link PermanentListenerUnicastHandler}<br>
 * will be started. For non permanent listeners a {@link EventListenerUnicastHandler} will start.
 *
 * @see DeviceBackgroundUpdateSubsystem#checkDeviceForUpdate(HMIPDevice, boolean)
 * @see DeviceBackgroundUpdateSubsystem#addAPToRFUpdateQueue(ShareableHMIPAccessPoint)
 * @see DeviceBackgroundUpdateSubsystem#startNextRFUpdateHandler()
 */
public class DeviceBackgroundUpdateSubsystem extends AbstractUpdateSubsystem {
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DeviceBackgroundUpdateSubsystem.class);

	private static final int MAX_MULTICAST_DEVICES_PER_RF_HANDLER = 8;
	private static final int MAX_MULTICAST_DEVICES_PER_WIRED_HANDLER = 20;
	/**
	 * Devices with more than this many errors, so from 6 errors on, are left out of multicast
	 * groups.
	 */
	private static final int MULTICAST_PERMANENT_ERROR_THRESHOLD = 5;
	private static final int START_HANDLER_INTERVAL = 15000;
	private static final int HANDLER_POOL_LOG_INTERVAL = 300000;

	/**
	 * An RF access point is chosen only while its duty cycle is below this value.
	 */
	public static final float LOWER_AP_DUTYCYCLE_THRESHOLD = 35.0f;

	/**
	 * These update ids are stored on the device to tell interrupted multicast updates from unicast
	 * ones. The code writes 0 when no delivery is tracked.
	 */
	private static final byte UPDATE_ID_RF_MULTICAST = 1;
	private static final byte UPDATE_ID_UNICAST_PERMANENT = 2;
	private static final byte UPDATE_ID_UNICAST_EVENT = 3;
	private static final byte UPDATE_ID_WIRED_MULTICAST = 4;
	
	private static final long WIRED_UNICAST_FRAME_DELAY = 50;
	private static final int DEFAULT_WIRED_MULTICAST_FRAME_DELAY = 300;

	/** RF access point queue */
	private final List<ShareableHMIPAccessPoint> apQueueRF = new ArrayList<>();
	/** Wired access point queue */
	private final List<ShareableHMIPAccessPoint> apQueueWired = new ArrayList<>();

	private Map<String, AbstractUpdateHandler> activeRFPermanentHandlers = new HashMap<>();
	private Map<String, AbstractUpdateHandler> activeRFEventHandlers = new HashMap<>();

	/** Active handlers for wired updates */
	private Map<String, AbstractUpdateHandler> activeWiredPermanentHandlers = new HashMap<>();

	/** Mapping of deviceid to handler id (rf and wired) */
	private Map<String, String> deviceIdToHandlerIdMap = new HashMap<>();

	/** Mapping of accesspointid to rf handler id */
	private Map<String, String> accesspointIdToRFHandlerIdMap = new HashMap<>();

	/** Mapping of accesspointid to wired handler id */
	private Map<String, String> accesspointIdToWiredHandlerIdMap = new HashMap<>();

	/**
	 * This flag is set when pending markers were registered for all free access points, and
	 * cleared when they were all removed at the event handler limit.
	 */
	private boolean eventListenerRegisteredFlag = false;

	private boolean multicastEnabled;
	private int maxPermanentHandlers;
	private int maxEventHandlers;
	private int eventHandlersRegisterThreshold;
	private int checkInterval;
	private long wiredMulticastFrameDelay;

	@EnsuresCondition("firmware.update.subsystem.started")
	@Override
	public void start() throws Exception {
		super.start();

		// These values are read once at start and can later be changed through
		// FIRMWARE_UPDATE_COMMAND_CHANGE_CONFIGURATION.
		multicastEnabled = vertx.getOrCreateContext().config().getBoolean("FirmwareUpdate.BG.OTAU.Multicast.Enabled", true);
		maxPermanentHandlers = vertx.getOrCreateContext().config().getInteger("FirmwareUpdate.BG.OTAU.handlers.max.permanent", 50);
		maxEventHandlers = vertx.getOrCreateContext().config().getInteger("FirmwareUpdate.BG.OTAU.handlers.max.event", 50);
		eventHandlersRegisterThreshold = vertx.getOrCreateContext().config().getInteger("FirmwareUpdate.BG.OTAU.handlers.event.register.threshold", 40);
		checkInterval = vertx.getOrCreateContext().config().getInteger("FirmwareUpdate.BG.OTAU.handlers.multicast.check.interval", 50);
		// This value comes from ServiceProperties, not the verticle config, and is never changed
		// at runtime.
		wiredMulticastFrameDelay = ServiceProperties.getInt("FirmwareUpdate.BG.OTAU.wired.multicast.frame.delay", DEFAULT_WIRED_MULTICAST_FRAME_DELAY);
		vertx.eventBus().consumer("firmware.update.handler.response", handlerResponseHandler);
		vertx.eventBus().consumer("firmware.update.subsystem.command", updateSubCommandHandler);
		vertx.eventBus().consumer("backend.notification.hmip", backendNotificationHandler);
		vertx.eventBus().consumer("firmware.update.notification", updateNotificationHandler);
		// Every 15000 ms at most one RF and one wired handler are started.
		vertx.setPeriodic(START_HANDLER_INTERVAL, startHandler);
		// Handler utilization is logged every 300000 ms, that is every five minutes.
		vertx.setPeriodic(HANDLER_POOL_LOG_INTERVAL, value -> {
			logger.info("SYSTEM: {} Accesspoints in Queue", apQueueRF.size());
			logger.info("SYSTEM: Permanent-/Burstlistener Handler utilization: {}/{} used", activeRFPermanentHandlers.size(), maxPermanentHandlers);
			logger.info("SYSTEM: Eventlistener Handler utilization: {}/{} used", activeRFEventHandlers.size(), maxEventHandlers);
		});

		Condition.fulfilled(this);
	}

	/**
	 * Add mappings from device id to a handler id
	 *
	 * @param handlerId
	 * @param deviceIds
	 */
	private void addDeviceIdsToHandlerMapping(String handlerId, Set<String> deviceIds) {
		for (String deviceId : deviceIds) {
			deviceIdToHandlerIdMap.put(deviceId, handlerId);
		}
	}

	/**
	 * Remove mappings from device id to a handler id
	 *
	 * @param deviceIds
	 */
	private void removeDeviceIdsFromHandlerMapping(Set<String> deviceIds) {
		for (String deviceId : deviceIds) {
			deviceIdToHandlerIdMap.remove(deviceId);
		}
	}

	/**
	 * Handler for incoming OTAU notifications. In case of an OTAU event listener device with a waiting update on an access point without any active RF handler,
	 * this will create an event listener handler.
	 */
	Handler<Message<JsonObject>> updateNotificationHandler = new Handler<Message<JsonObject>>() {

		@Override
		public void handle(Message<JsonObject> message) {
			OTAUBaseNotificationDTO otauBaseNotificationDTO = new OTAUBaseNotificationDTO();
			otauBaseNotificationDTO.init(message.body());

			switch (otauBaseNotificationDTO.getNotificationType()) {
			case FIRMWARE_UPDATE_TRANSACTION_COMMAND_RESPONSE:
				/** fall through */
			case FIRMWARE_UPDATE_OTAU_FRAME_EVENT: {
				OTAUGenericDeviceFrameDTO deviceFrameDTO = new OTAUGenericDeviceFrameDTO();
				deviceFrameDTO.init(message.body());

				if (deviceFrameDTO.getDeviceId() != null) {
					if (deviceIdToHandlerIdMap.containsKey(deviceFrameDTO.getDeviceId())) {
						/** If we have a handler, forward events to them */
						vertx.eventBus().publish("HANDLER_NOTIFICATION_OTAU_HANDLER_" + deviceIdToHandlerIdMap.get(deviceFrameDTO.getDeviceId()), message.body());
					} else {
						/**
						 * If we have no update handler for the device and it reports a missing update frame, send an init with update id 0
						 */
						HMIPDevice device = deviceMap.get(deviceFrameDTO.getDeviceId());
						if (device != null) {
							try {
								// A frame that does not parse or is not an OTAUFrame ends in the
								// catch below and is only logged.
								OTAUFrame frame = (OTAUFrame) HomeMaticIPFrameFactory.parseFrameData(deviceFrameDTO.getFrameData());
								if (frame.getOTAUFrameType() == OTAUFrameType.UPDATE_STATUS && frame.getAnswer().getStatusType() == OTAUFrameAnswerStatusType.NAK_MISSING_UPDATE_FRAME) {
									logger.debug("AP {}: Sending Init with update id 0 to device {}", deviceFrameDTO.getAccessPointId(), deviceFrameDTO.getDeviceId());
									createAndStartUpdateTransaction(createFakeInitFrame(device), device, "foo", -1);
								}
							} catch (Exception e) {
								logger.warn("AP {}: OTAU Frame from device {} could not be parsed {}", deviceFrameDTO.getAccessPointId(), deviceFrameDTO.getDeviceId(), e);
							}
						}
					}
				}
				break;
			}
			case FIRMWARE_UPDATE_TRANSACTION_PENDING_UPDATE_DEVICE_EVENT: {
				/** Accesspoint has reported that the device has just woken up and is waiting for an update */
				OTAUTransactionPendingUpdateDeviceEventDTO event = new OTAUTransactionPendingUpdateDeviceEventDTO();
				event.init(message.body());

				if (event.getDeviceId() != null) {
					/** Ignore event if we do not know the device in our device map */
					HMIPDevice device = deviceMap.get(event.getDeviceId());
					if (device == null) {
						return;
					}

					// This limit is checked before the access point check, so even a device on a
					// busy access point loses its marker once the limit is reached.
					if (activeRFEventHandlers.size() >= maxEventHandlers) {
						/**
						 * In case OTAU has reached its full capacity for event listener handlers, also unregister the listener, that registered the event to save the resources for
						 * the permanent listener handlers only
						 */
						device.setFirmwareUpdatePending(false);
						return;
					}

					/**
					 * Ignore the wakeup event if an RF handler is already active on the access point of the device
					 */
					if (accesspointIdToRFHandlerIdMap.containsKey(device.getAccessPoint().getID())) {
						return;
					}

					AbstractUpdateHandler handler = createUnicastHandler(device, EventListenerUnicastHandler.class);
					if (handler != null) {
						// registerHandler comes before start so that responses and forwarded
						// frames already find the handler in the maps.
						registerHandler(handler);
						device.setFirmwareUpdatePending(false);
						// A device already in DELIVER_FIRMWARE_IMAGE resumes: updateDevice is
						// skipped so the stored update id and delivering version stay as they are,
						// and start(false) is used. Any other state gets new update data first and
						// a fresh start(true).
						if (device.getUpdateState() == HMIPDeviceFirmwareUpdateState.DELIVER_FIRMWARE_IMAGE) {
							handler.start(false);
						} else {
							updateDevice(device, handler);
							handler.start(true);
						}
					}
				}
				break;
			}
			case FIRMWARE_UPDATE_TRANSACTION_PENDING_DO_UPDATE_DEVICE_EVENT: {
				/** Accesspoint has reported that the device has just woken up and will perform the pending update */
				OTAUTransactionPendingDoUpdateDeviceEventDTO doUpdateEvent = new OTAUTransactionPendingDoUpdateDeviceEventDTO();
				doUpdateEvent.init(message.body());

				if (doUpdateEvent.getDeviceId() != null) {
					/** Ignore event if we do not know the device in our device map */
					HMIPDevice device = deviceMap.get(doUpdateEvent.getDeviceId());
					if (device == null) {
						return;
					}

					// The Do frame is sent as a single transaction without creating a handler.
					OTAUFrame frame = createDoFrame(device);
					logger.debug("AP {}: Sending Update Do frame to device {}", device.getAccessPoint().getID(), device.getID());
					createAndStartUpdateTransaction(frame, device, "pending", -2);
				}
				break;
			}
			}
		}
	};

	/**
	 * Forward notification from other system components to handlers
	 */
	Handler<Message<JsonObject>> backendNotificationHandler = new Handler<Message<JsonObject>>() {
		@Override
		public void handle(Message<JsonObject> message) {
			BaseNotificationDTO baseDTO = new BaseNotificationDTO();
			baseDTO.init(message.body());

			// UNKNOWN types and messages without a caller id are ignored completely, including the
			// inclusion check below.
			if (baseDTO.getNotificationType() != BackendNotificationType.UNKNOWN && baseDTO.getCallerId() != null) {
				// Replies to a handler's own requests go to BACKEND_NOTIFICATION_ plus the caller
				// id. With a caller id of OTAU_HANDLER_ plus the handler id, this is the same
				// address the forwards below use for that handler.
				if (baseDTO.getCallerId().startsWith("OTAU_HANDLER_")) {
					vertx.eventBus().publish("BACKEND_NOTIFICATION_" + baseDTO.getCallerId(), message.body());

				} else {
					if (baseDTO.getCallerId().equals("event")) {
						if (baseDTO.getNotificationType().getNotificationDTO() instanceof DeviceNotificationDTO) {
							DeviceNotificationDTO deviceDTO = new DeviceNotificationDTO();
							deviceDTO.init(message.body());

							/** Event is meant for a device with an active handler, forward it to that handler */
							if (deviceDTO.getDeviceId() != null && deviceIdToHandlerIdMap.containsKey(deviceDTO.getDeviceId())) {
								vertx.eventBus().publish("BACKEND_NOTIFICATION_OTAU_HANDLER_" + deviceIdToHandlerIdMap.get(deviceDTO.getDeviceId()), message.body());
							}
						} else if (baseDTO.getNotificationType().getNotificationDTO() instanceof AccessPointDutyCycleNotificationDTO) {
							AccessPointDutyCycleNotificationDTO accesspointDTO = new AccessPointDutyCycleNotificationDTO();
							accesspointDTO.init(message.body());

							/**
							 * Dutycycle report from an access point is meant for an AP, forward it to handler on that AP and if no handler is active for that AP, just ignore the report
							 */
							if (accesspointDTO.getAccessPointId() != null && accesspointIdToRFHandlerIdMap.containsKey(accesspointDTO.getAccessPointId())) {
								vertx.eventBus().publish("BACKEND_NOTIFICATION_OTAU_HANDLER_" + accesspointIdToRFHandlerIdMap.get(accesspointDTO.getAccessPointId()), message.body());
							}
						}
					} else if (baseDTO.getCallerId().equals("otau.interval.response")) {
						AccessPointNotificationDTO accesspointDTO = new AccessPointNotificationDTO();
						accesspointDTO.init(message.body());

						/**
						 * Interval Answer from an access point is meant for an AP, forward it to handler on that AP and if no handler is active for that AP, just ignore the report
						 */
						if (accesspointDTO.getAccessPointId() != null && accesspointIdToRFHandlerIdMap.containsKey(accesspointDTO.getAccessPointId())) {
							vertx.eventBus().publish("BACKEND_NOTIFICATION_OTAU_HANDLER_" + accesspointIdToRFHandlerIdMap.get(accesspointDTO.getAccessPointId()), message.body());
						}

					} else if (baseDTO.getNotificationType().getNotificationDTO() instanceof AccessPointNotificationDTO) {
						AccessPointNotificationDTO accesspointDTO = new AccessPointNotificationDTO();
						accesspointDTO.init(message.body());

						/**
						 * Notification from an access point is meant for an AP, forward it to handler on that AP and if no handler is active for that AP, just ignore the report
						 */
						if (accesspointDTO.getAccessPointId() != null && accesspointIdToRFHandlerIdMap.containsKey(accesspointDTO.getAccessPointId())) {
							vertx.eventBus().publish("BACKEND_NOTIFICATION_OTAU_HANDLER_" + accesspointIdToRFHandlerIdMap.get(accesspointDTO.getAccessPointId()), message.body());
						}
					}
				}

				// This switch runs for every notification that passed the first check, whichever
				// forwarding branch was taken.
				switch (baseDTO.getNotificationType()) {
				case DEVICE_REINCLUDED:
					/** fall through */
				case DEVICE_INCLUDED: {
					AccessPointDevicesNotificationDTO apDevicesDTO = new AccessPointDevicesNotificationDTO();
					apDevicesDTO.init(message.body());

					if (!apDevicesDTO.getDeviceDTOs().isEmpty()) {
						/** Initially check for updates when a device was included */
						HMIPDevice device = deviceMap.get(apDevicesDTO.getDeviceDTOs().iterator().next().getDeviceId());
						if (device != null) {
							// The live state is reset first so the live update check below starts
							// again from UP_TO_DATE. A device type without live update support is
							// then set to LIVE_UPDATE_NOT_SUPPORTED.
							device.setLiveUpdateState(HMIPDeviceFirmwareLiveUpdateState.UP_TO_DATE);
							checkDeviceForUpdate(device, true);
						}
					}
				}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Handler for incoming subsystem commands
	 */
	Handler<Message<JsonObject>> updateSubCommandHandler = new Handler<Message<JsonObject>>() {
		@Override
		public void handle(Message<JsonObject> message) {
			OTAUBaseCommandDTO otauBaseCommandDTO = new OTAUBaseCommandDTO();
			otauBaseCommandDTO.init(message.body());

			switch (otauBaseCommandDTO.getCommandType()) {
			case FIRMWARE_UPDATE_COMMAND_CHECK_ALL_DEVICES: {
				checkAllDevices();
				break;
			}
			case FIRMWARE_UPDATE_COMMAND_START_UPDATE: {
				OTAUGenericDeviceCommandDTO deviceDTO = new OTAUGenericDeviceCommandDTO();
				deviceDTO.init(message.body());

				HMIPDevice device = deviceMap.get(deviceDTO.getDeviceId());
				if (device != null) {
					/** To start an update the device must be ready for update or already have a pending do update */
					if (device.getUpdateState() != HMIPDeviceFirmwareUpdateState.READY_FOR_UPDATE && device.getUpdateState() != HMIPDeviceFirmwareUpdateState.DO_UPDATE_PENDING) {
						AccessPointNotificationDTO notification = new AccessPointNotificationDTO(deviceDTO.getAccessPointId(), deviceDTO.getCallerId(), deviceDTO.getRequestId(),
								BackendNotificationType.RESPONSE_NAK);
						vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
						break;
					}

					/**
					 * If requesting device update and the update state is READY_FOR_UPDATE save the new state for update. If it is already DOUPDATE send out another DOUPDATE, in case the old
					 * one was not reaching the device.
					 */
					device.setUpdateState(HMIPDeviceFirmwareUpdateState.DO_UPDATE_PENDING);
					vertx.eventBus().publish("backend.notification.hmip", new DeviceUpdateStateNotificationDTO(device.getAccessPoint().getID(), device.getID(), "event", -1,
							BackendNotificationType.DEVICE_UPDATE_STATE_CHANGED, device.getUpdateState().name(), device.getLiveUpdateState().name()).toJson());
					saveDevice(device);

					// For event listeners the Do frame goes out later, from the
					// FIRMWARE_UPDATE_TRANSACTION_PENDING_DO_UPDATE_DEVICE_EVENT case.
					if (device.getListenerMode().isNonPermanentListener()) {
						/**
						 * In case of an event listener the do frame is sent when the device wakes up, so give the caller a response that his request is pending.
						 */
						AccessPointNotificationDTO notification = new AccessPointNotificationDTO(deviceDTO.getAccessPointId(), deviceDTO.getCallerId(), deviceDTO.getRequestId(),
								BackendNotificationType.TRANSMISSION_PENDING);
						vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
						break;
					}

					/**
					 * Create a DO frame and send it as a transaction manually. The caller id and request id are passed on to get the response back to the caller.
					 */
					OTAUFrame frame = createDoFrame(device);
					logger.debug("AP {}: Sending Update Do frame to device {}", device.getAccessPoint().getID(), device.getID());
					createAndStartUpdateTransaction(frame, device, deviceDTO.getCallerId(), deviceDTO.getRequestId());
					break;
				}

				/** If device not found reply with unknown device */
				AccessPointNotificationDTO notification = new AccessPointNotificationDTO(deviceDTO.getAccessPointId(), deviceDTO.getCallerId(), deviceDTO.getRequestId(),
						BackendNotificationType.UNKNOWN_DEVICE);
				vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
				break;
			}
			case FIRMWARE_UPDATE_COMMAND_CHECK_SINGLE_DEVICE: {
				OTAUGenericDeviceCommandDTO checkDeviceDTO = new OTAUGenericDeviceCommandDTO();
				checkDeviceDTO.init(message.body());

				HMIPDevice checkDevice = deviceMap.get(checkDeviceDTO.getDeviceId());
				if (checkDevice != null) {
					checkDeviceForUpdate(checkDevice, true);
				}
				break;
			}
			case FIRMWARE_UPDATE_COMMAND_CHECK_ALL_DEVICES_OF_TYPE: {
				OTAUDeviceTypeCommandDTO deviceTypeCommandDTO = new OTAUDeviceTypeCommandDTO();
				deviceTypeCommandDTO.init(message.body());

				DeviceTypeMapKey deviceType = deviceTypeCommandDTO.getDeviceType();
				for (ShareableHMIPDevice hmipDevice : deviceMap.values()) {
					// Devices are matched by their divergent device type, so a device mapped to
					// another type is checked under that type.
					if (new DeviceTypeMapKey(getDivergentDeviceType(hmipDevice)).equals(deviceType)) {
						checkDeviceForUpdate(hmipDevice, true);
					}
				}
				break;
			}
			case FIRMWARE_UPDATE_COMMAND_CHANGE_CONFIGURATION:
				/**
				 * Change configuration values during runtime
				 */
				final JsonObject jsonObject = message.body();
				if (jsonObject.containsKey("FirmwareUpdate.BG.OTAU.Multicast.Enabled")) {
					final Boolean oldMulticastEnabled = multicastEnabled;
					multicastEnabled = jsonObject.getBoolean("FirmwareUpdate.BG.OTAU.Multicast.Enabled", true);
					logger.debug("SYSTEM: update {} from {} to {}", "FirmwareUpdate.BG.OTAU.Multicast.Enabled", oldMulticastEnabled, multicastEnabled);
				}
				if (jsonObject.containsKey("FirmwareUpdate.BG.OTAU.handlers.max.permanent")) {
					final int oldMaxPermanentHandlers = maxPermanentHandlers;
					maxPermanentHandlers = jsonObject.getInteger("FirmwareUpdate.BG.OTAU.handlers.max.permanent", 50);
					logger.debug("SYSTEM: update {} from {} to {}", "FirmwareUpdate.BG.OTAU.handlers.max.permanent", oldMaxPermanentHandlers, maxPermanentHandlers);
				}
				if (jsonObject.containsKey("FirmwareUpdate.BG.OTAU.handlers.max.event")) {
					final int oldMaxEventHandlers = maxEventHandlers;
					maxEventHandlers = jsonObject.getInteger("FirmwareUpdate.BG.OTAU.handlers.max.event", 50);
					logger.debug("SYSTEM: update {} from {} to {}", "FirmwareUpdate.BG.OTAU.handlers.max.event", oldMaxEventHandlers, maxEventHandlers);
				}
				if (jsonObject.containsKey("FirmwareUpdate.BG.OTAU.handlers.event.register.threshold")) {
					final int oldEventHandlersRegisterThreshold = eventHandlersRegisterThreshold;
					eventHandlersRegisterThreshold = jsonObject.getInteger("FirmwareUpdate.BG.OTAU.handlers.event.register.threshold", 40);
					logger.debug("SYSTEM: update {} from {} to {}", "FirmwareUpdate.BG.OTAU.handlers.event.register.threshold", oldEventHandlersRegisterThreshold, eventHandlersRegisterThreshold);
				}
				if (jsonObject.containsKey("FirmwareUpdate.BG.OTAU.handlers.multicast.check.interval")) {
					final int oldCheckInterval = checkInterval;
					checkInterval = jsonObject.getInteger("FirmwareUpdate.BG.OTAU.handlers.multicast.check.interval", 50);
					logger.debug("SYSTEM: update {} from {} to {}", "FirmwareUpdate.BG.OTAU.handlers.multicast.check.interval", oldCheckInterval, checkInterval);
				}
				// The divergent device type map is rebuilt only for a non-empty file name.
				// wiredMulticastFrameDelay cannot be changed here.
				final String divergentDeviceTypeFile = jsonObject.getString("FirmwareUpdate.BG.OTAU.divergent.device.type.definition.file");
				if (divergentDeviceTypeFile != null && !divergentDeviceTypeFile.isEmpty()) {
					logger.debug("SYSTEM: update {} build up new divergent device type map with {}", "FirmwareUpdate.BG.OTAU.divergent.device.type.definition.file", divergentDeviceTypeFile);
					buildDivergentDeviceTypeMap(divergentDeviceTypeFile);
				}
				break;
			}
		}
	};

	/**
	 * This will check all devices for pending updates. Access Points with devices which has an update pending will be added to the update queue.
	 */
	private void checkAllDevices() {
		logger.info("SYSTEM: Checking all devices on all accesspoints for updates");
		// Clearing the queues does not touch running handlers. Their access points come back when
		// their devices are queued again or a handler aborts.
		apQueueRF.clear();
		apQueueWired.clear();
		for (ShareableHMIPAccessPoint ap : accessPointMap.values()) {
			for (HMIPDevice device : ap.getDeviceMap().values()) {
				checkDeviceForUpdate(device, true);
			}
		}

		// Markers are set again only while none are registered and at most
		// eventHandlersRegisterThreshold event handlers run, 40 of 50 by default.
		if (!eventListenerRegisteredFlag && activeRFEventHandlers.size() <= eventHandlersRegisterThreshold) {
			registerPendingUpdateForEventListeners();
		}

		logger.info("SYSTEM: There are {} APs queued with updatable devices (RF)", apQueueRF.size());
		logger.info("SYSTEM: There are {} APs queued with updatable devices (WIRED)", apQueueWired.size());
	}

	/**
	 * This will check a device for pending updates and schedule the device for update if necessary
	 *
	 * @param device
	 *            The device to validate
	 */
	private void checkDeviceForUpdate(HMIPDevice device, boolean save) {
		logger.trace("SYSTEM: Device {} - checking for updates. Current state: {}", device.getID(), device.getUpdateState());

		int oldAvailableVersion = device.getAvailableFirmwareVersion();
		HMIPDeviceFirmwareUpdateState oldUpdateState = device.getUpdateState();
		HMIPDeviceFirmwareLiveUpdateState oldLiveUpdateState = device.getLiveUpdateState();

		int availableVersion;
		boolean firmwareUploaded = false;
		// The firmware map is keyed by the divergent device type. Without an image the device's
		// own version becomes the available version, so it counts as up to date.
		if (firmwareMap.get(new DeviceTypeMapKey(getDivergentDeviceType(device))) == null) {
			/** There is no image uploaded for that device type, so the available firmware version is the same as the firmware version of the device */
			availableVersion = device.getFirmwareVersion();

		} else {
			/** There is an image uploaded */
			availableVersion = firmwareMap.get(new DeviceTypeMapKey(getDivergentDeviceType(device))).getVersion().getVersionAsInt();
			firmwareUploaded = true;
		}

		boolean dirty = false;

		/** Check if this device type is capable of background updates */
		if (!device.getDeviceType().isBackgroundUpdateable()) {
			if (device.getUpdateState() != HMIPDeviceFirmwareUpdateState.BACKGROUND_UPDATE_NOT_SUPPORTED) {
				/**
				 * If device has not the state BACKGROUND_UPDATE_NOT_SUPPORTED, set BACKGROUND_UPDATE_NOT_SUPPORTED
				 */
				device.setUpdateState(HMIPDeviceFirmwareUpdateState.BACKGROUND_UPDATE_NOT_SUPPORTED);
				dirty = true;
			}

		} else {
			if (device.getDeviceType().isBackgroundUpdateable() && device.getUpdateState() == HMIPDeviceFirmwareUpdateState.BACKGROUND_UPDATE_NOT_SUPPORTED) {
				/**
				 * This device can do background updates but the update state is BACKGROUND_UPDATE_NOT_SUPPORTED, it should be UP_TO_DATE by default
				 */
				device.setUpdateState(HMIPDeviceFirmwareUpdateState.UP_TO_DATE);
			}

			switch (device.getUpdateState()) {
			case DELIVER_FIRMWARE_IMAGE: {
				/** The update process is/was running */
				if (availableVersion == device.getDeliveringFirmwareVersion() && device.getFirmwareVersion() != availableVersion) {
					/** The update process currently delivers and no new update was uploaded at the same time, so ignore this device */

				} else {
					/** The uploaded image changed during the update or the firmware version of the device has reached the delivery version */
					String handlerId = deviceIdToHandlerIdMap.get(device.getID());
					if (handlerId != null) {
						/** A handler is already running, so abort it */
						getActiveHandler(handlerId).abort();
						return;

					} else {
						/** No handler is running, so reset the update information of the device */
						device.setUpdateID((byte) 0);
						device.setDeliveringFirmwareVersion(0);
						// An available firmware version of 0 is kept for devices whose type has no
						// uploaded image.
						if (!firmwareUploaded) {
							device.setAvailableFirmwareVersion(0);
						} else {
							device.setAvailableFirmwareVersion(availableVersion);
						}
						if (device.getFirmwareVersion() == availableVersion) {
							device.setUpdateState(HMIPDeviceFirmwareUpdateState.UP_TO_DATE);
						} else {
							device.setUpdateState(HMIPDeviceFirmwareUpdateState.NEW_FIRMWARE_AVAILABLE);
						}
						dirty = true;
					}
				}
				break;
			}
			case NEW_FIRMWARE_AVAILABLE:
			case READY_FOR_UPDATE:
			case DO_UPDATE_PENDING: {
				// With an unchanged image, READY_FOR_UPDATE and DO_UPDATE_PENDING survive a
				// recheck. Only a changed image version sends them back to NEW_FIRMWARE_AVAILABLE.
				if (device.getFirmwareVersion() == availableVersion) {
					/** The uploaded image have same version as the device, so it is up to date */
					device.setUpdateState(HMIPDeviceFirmwareUpdateState.UP_TO_DATE);
					if (!firmwareUploaded) {
						device.setAvailableFirmwareVersion(0);
					} else {
						device.setAvailableFirmwareVersion(availableVersion);
					}
					dirty = true;

				} else {
					/** If the uploaded image has another version then available version device knew, update to new version, if its version changed */
					if (availableVersion != device.getAvailableFirmwareVersion()) {
						device.setUpdateState(HMIPDeviceFirmwareUpdateState.NEW_FIRMWARE_AVAILABLE);
						device.setAvailableFirmwareVersion(availableVersion);
						dirty = true;
					}
				}
				break;
			}
			case PERFORMING_UPDATE: {
				// PERFORMING_UPDATE is always resolved to UP_TO_DATE or NEW_FIRMWARE_AVAILABLE,
				// and the device is always marked dirty.
				if (device.getFirmwareVersion() == availableVersion) {
					/** The uploaded image have same version as the device, so it is up to date */
					device.setUpdateState(HMIPDeviceFirmwareUpdateState.UP_TO_DATE);
				} else {
					/** The update has another version, so make it again NEW_FIRMWARE_AVAILABLE */
					device.setUpdateState(HMIPDeviceFirmwareUpdateState.NEW_FIRMWARE_AVAILABLE);
				}
				if (!firmwareUploaded) {
					device.setAvailableFirmwareVersion(0);
				} else {
					device.setAvailableFirmwareVersion(availableVersion);
				}
				dirty = true;
				break;
			}
			case UP_TO_DATE: {
				if (device.getFirmwareVersion() != availableVersion) {
					device.setUpdateState(HMIPDeviceFirmwareUpdateState.NEW_FIRMWARE_AVAILABLE);
					device.setAvailableFirmwareVersion(availableVersion);
					dirty = true;
				} else {
					if (!firmwareUploaded && device.getAvailableFirmwareVersion() != 0) {
						device.setAvailableFirmwareVersion(0);
						dirty = true;
					} else {
						if (firmwareUploaded && device.getAvailableFirmwareVersion() != availableVersion) {
							device.setAvailableFirmwareVersion(availableVersion);
							dirty = true;
						}
					}
				}
				break;
			}
			default:
				break;
			}

			/*
			 * If a device is in a state in which it can be flashed, add the potential update to the queue
			 */
			if (device.getUpdateState() == HMIPDeviceFirmwareUpdateState.NEW_FIRMWARE_AVAILABLE || device.getUpdateState() == HMIPDeviceFirmwareUpdateState.DELIVER_FIRMWARE_IMAGE) {
				if (!device.getListenerMode().isNonPermanentListener()) {
					if (device.getListenerMode() == ListenerMode.PERMANENT_LISTENER_WIRED) {
						addAPToWiredUpdateQueue((ShareableHMIPAccessPoint) device.getAccessPoint());
					} else {
						addAPToRFUpdateQueue((ShareableHMIPAccessPoint) device.getAccessPoint());
					}
				}
				if (device.getListenerMode().isNonPermanentListener()) {
					if (!accesspointIdToRFHandlerIdMap.containsKey(device.getAccessPoint().getID()) && activeRFEventHandlers.size() < maxEventHandlers) {
						device.setFirmwareUpdatePending(true);
					}
				}
			}
		}

		/** Check if the device is capable of live updates */
		if (!device.getDeviceType().isLiveUpdateable()) {
			if (device.getLiveUpdateState() != HMIPDeviceFirmwareLiveUpdateState.LIVE_UPDATE_NOT_SUPPORTED) {
				/**
				 * If device has not the state LIVE_UPDATE_NOT_SUPPORTED, set LIVE_UPDATE_NOT_SUPPORTED
				 */
				device.setLiveUpdateState(HMIPDeviceFirmwareLiveUpdateState.LIVE_UPDATE_NOT_SUPPORTED);
				dirty = true;
			}
		} else {
			if (device.getDeviceType().isLiveUpdateable() && device.getLiveUpdateState() == HMIPDeviceFirmwareLiveUpdateState.LIVE_UPDATE_NOT_SUPPORTED) {
				/**
				 * This device can do live updates but the live update state is LIVE_UPDATE_NOT_SUPPORTED, it should be UP_TO_DATE by default
				 */
				device.setLiveUpdateState(HMIPDeviceFirmwareLiveUpdateState.UP_TO_DATE);
			}

			switch (device.getLiveUpdateState()) {
			case DELIVER_FIRMWARE_IMAGE: {
				// In live delivery only the available version is kept in step. The live state
				// itself is not changed here.
				if (device.getAvailableFirmwareVersion() != availableVersion) {
					if (!firmwareUploaded) {
						device.setAvailableFirmwareVersion(0);
					} else {
						device.setAvailableFirmwareVersion(availableVersion);
					}
					dirty = true;
				}
				break;
			}
			case NEW_FIRMWARE_AVAILABLE: {
				if (device.getFirmwareVersion() == availableVersion) {
					/** The uploaded image have same version as the device, so it is up to date */
					device.setLiveUpdateState(HMIPDeviceFirmwareLiveUpdateState.UP_TO_DATE);
					if (!firmwareUploaded) {
						device.setAvailableFirmwareVersion(0);
					} else {
						device.setAvailableFirmwareVersion(availableVersion);
					}
					dirty = true;
				} else {
					/** If the uploaded image has another version then available version device knew, update to new version, if its version changed */
					if (availableVersion != device.getAvailableFirmwareVersion()) {
						device.setAvailableFirmwareVersion(availableVersion);
						dirty = true;
					}
				}
				break;
			}
			case UP_TO_DATE: {
				if (device.getFirmwareVersion() != availableVersion) {
					device.setLiveUpdateState(HMIPDeviceFirmwareLiveUpdateState.NEW_FIRMWARE_AVAILABLE);
					device.setAvailableFirmwareVersion(availableVersion);
					dirty = true;
				} else {
					if (!firmwareUploaded && device.getAvailableFirmwareVersion() != 0) {
						device.setAvailableFirmwareVersion(0);
						dirty = true;
					} else {
						if (firmwareUploaded && device.getAvailableFirmwareVersion() != availableVersion) {
							device.setAvailableFirmwareVersion(availableVersion);
							dirty = true;
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}

		/** Save new device state */
		if (dirty) {
			vertx.eventBus().publish("backend.notification.hmip", new DeviceUpdateStateNotificationDTO(device.getAccessPoint().getID(), device.getID(), "event", -1,
					BackendNotificationType.DEVICE_UPDATE_STATE_CHANGED, device.getUpdateState().name(), device.getLiveUpdateState().name()).toJson());

			logger.debug("SYSTEM: Device {} - update state changed. Old states: Background {} Live {} Version {}", device.getID(), oldUpdateState, oldLiveUpdateState, oldAvailableVersion);
			logger.debug("SYSTEM: Device {} - update state changed. New states: Background {} Live {} Version {}", device.getID(), device.getUpdateState(), device.getLiveUpdateState(),
					device.getAvailableFirmwareVersion());

			if (save) {
				saveDevice(device);
			}
		}
	}

	/**
	 * Add an access point to the rf queue if it is not already inside it
	 *
	 * @param ap
	 *            The access point to add
	 */
	private void addAPToRFUpdateQueue(ShareableHMIPAccessPoint ap) {
		if (!apQueueRF.contains(ap)) {
			apQueueRF.add(ap);
		}
	}

	/**
	 * Add an access point to the wired queue if it is not already inside it
	 *
	 * @param ap
	 *            The access point to add
	 */
	private void addAPToWiredUpdateQueue(ShareableHMIPAccessPoint ap) {
		if (!apQueueWired.contains(ap)) {
			apQueueWired.add(ap);
		}
	}

	/**
	 * Move access point to the end of the rf queue
	 *
	 * @param ap
	 *            The access point to move
	 */
	private void moveAPToRFUpdateQueueEnd(ShareableHMIPAccessPoint ap) {
		// If the access point is not in the queue, this only appends it. An aborted handler's
		// access point therefore re-enters a queue that checkAllDevices had cleared.
		apQueueRF.remove(ap);
		apQueueRF.add(ap);
	}

	/**
	 * Move access point to the end of the wired queue
	 *
	 * @param ap
	 *            The access point to move
	 */
	private void moveAPToWiredUpdateQueueEnd(ShareableHMIPAccessPoint ap) {
		apQueueWired.remove(ap);
		apQueueWired.add(ap);
	}

	/**
	 * Next access point to use which satisfies the RF requirements, else this method might return null.
	 */
	private ShareableHMIPAccessPoint getNextRFIdleAccessPoint() {
		for (ShareableHMIPAccessPoint ap : apQueueRF) {
			// The queue order is the priority: the first access point that is connected, below
			// 35.0 duty cycle, free of RF and wired handlers and without a live update is used.
			// Moving an access point to the end gives round-robin behaviour.
			if (ap.isConnected() && ap.getDutyCycle() < LOWER_AP_DUTYCYCLE_THRESHOLD && !accesspointIdToRFHandlerIdMap.containsKey(ap.getID()) && !accesspointIdToWiredHandlerIdMap.containsKey(ap.getID())
					&& !ap.getTransactionManager().isLiveUpdateInProgress()) {
				return ap;
			}
		}
		return null;
	}

	/**
	 * Next access point to use which satisfies the wired requirements, else this method might return null.
	 */
	private ShareableHMIPAccessPoint getNextWiredIdleAccessPoint() {
		for (ShareableHMIPAccessPoint ap : apQueueWired) {
			// Wired selection ignores duty cycle and running RF handlers. registerHandler aborts
			// an RF handler on the chosen access point when the wired handler is registered.
			if (!accesspointIdToWiredHandlerIdMap.containsKey(ap.getID()) && ap.isConnected() && !ap.getTransactionManager().isLiveUpdateInProgress()) {
				return ap;
			}
		}
		return null;
	}

	/**
	 * Start a update handler for a wired access point
	 */
	private void startNextWiredUpdateHandler() {

		if (activeWiredPermanentHandlers.size() >= maxPermanentHandlers) {
			logger.info("SYSTEM: All Wired Handler slots in use, cannot start any more update handlers");
			return;
		}

		ShareableHMIPAccessPoint ap = getNextWiredIdleAccessPoint();
		if (ap == null) {
			logger.debug("SYSTEM: No suitable AP found - cannot start any wired update handlers");
			return;
		}

		logger.debug("SYSTEM: AP {} selected for starting wired update handler", ap.getID());

		Map<DeviceType, HashSet<HMIPDevice>> multicastUpdateablePerDeviceTypeMap = new HashMap<>();
		Map<DeviceType, HashSet<HMIPDevice>> interruptedMulticastUpdateDeviceTypeMap = new HashMap<>();

		List<HMIPDevice> unicastUpdatable = new ArrayList<>();
		List<HMIPDevice> interruptedUnicastUpdatable = new ArrayList<>();

		int availableUpdatesCounter = 0;

		for (HMIPDevice device : ap.getDeviceMap().values()) {

			/** Ignore non wired devices */
			if (device.getListenerMode() != ListenerMode.PERMANENT_LISTENER_WIRED) {
				logger.debug("AP {}: Skip Device {} because it is not a wired device and handled in it's own subsystem.", ap.getID(), device.getID());
				continue;
			}

			switch (device.getUpdateState()) {
            case DELIVER_FIRMWARE_IMAGE:
            case NEW_FIRMWARE_AVAILABLE: {
            	// Unreachable devices are counted here too, so an access point whose only pending
            	// devices are unreachable is moved to the end of the queue rather than removed.
            	availableUpdatesCounter++;

            	boolean reachable = true;
            	// A missing UNREACH value on channel 0 counts as reachable.
            	IParameterValue unreachValue = device.getChannel(0).getParameterValue("UNREACH");
            	if (unreachValue != null) {
            		reachable = !(Boolean) unreachValue.getValue();
            	}

            	if (reachable) {
                	// Multicast needs all three: at most 5 errors, multicast enabled, and no
                	// unicast update id. A device that has update id UPDATE_ID_UNICAST_PERMANENT
                	// stays on unicast until its update id is reset to 0.
                	if (device.getOtauErrorCount() <= MULTICAST_PERMANENT_ERROR_THRESHOLD && multicastEnabled && device.getUpdateID() != UPDATE_ID_UNICAST_PERMANENT) {
						/*
						 * Split multicast updates for devices per device type. Only one update id can be used here, so its possible that one device have to be updated as single unicast update even
						 * if it belongs to a device type group.
						 */

                		if (device.getUpdateID() == UPDATE_ID_WIRED_MULTICAST && device.getUpdateState() == HMIPDeviceFirmwareUpdateState.DELIVER_FIRMWARE_IMAGE) {
                			/** Sort out devices that have an already running multicast update */
                			if (!interruptedMulticastUpdateDeviceTypeMap.containsKey(getDivergentDeviceType(device))) {
                				interruptedMulticastUpdateDeviceTypeMap.put(getDivergentDeviceType(device), new HashSet<>());
							}
                			interruptedMulticastUpdateDeviceTypeMap.get(getDivergentDeviceType(device)).add(device);

                		} else {
                			/** Sort out devices that can be updated by a multicast update */
                			if (!multicastUpdateablePerDeviceTypeMap.containsKey((getDivergentDeviceType(device)))) {
                				multicastUpdateablePerDeviceTypeMap.put(getDivergentDeviceType(device), new HashSet<>());
							}
                			multicastUpdateablePerDeviceTypeMap.get(getDivergentDeviceType(device)).add(device);
                		}

                	} else if (device.getUpdateID() == UPDATE_ID_UNICAST_PERMANENT && device.getUpdateState() == HMIPDeviceFirmwareUpdateState.DELIVER_FIRMWARE_IMAGE){
                		/** The update is after a reaching the multicast error threshold running, reuse for unicast interrupted unicast updates*/
                		interruptedUnicastUpdatable.add(device);

                	} else {
    					/*
    					 * Devices with too many errors in multicast update processes can only be reached by unicast updates
    					 */
                		unicastUpdatable.add(device);
                	}
            	} else {
            		logger.debug("AP {}: Device {} is not reachable. Skip it for updates.", ap.getID(), device.getID());
            	}
            	break;
			}
			default:
				break;
            }
		}

		// The resumed group is passed whole, without the MAX_MULTICAST_DEVICES_PER_WIRED_HANDLER
		// cut applied to new groups. It resumes with start(false) and keeps the stored update
		// data.
		if (!interruptedMulticastUpdateDeviceTypeMap.isEmpty()) {
			/** Find biggest group of devices which are waiting for an interrupted multicast update continuation */
			HashSet<HMIPDevice> largestGroup = new HashSet<HMIPDevice>();
			for (HashSet<HMIPDevice> set : interruptedMulticastUpdateDeviceTypeMap.values()) {
				// Strict comparison keeps the first of equally sized groups, and HashMap iteration
				// order decides which one that is.
				if (set.size() > largestGroup.size()) {
					largestGroup = set;
				}
			}

			// A lone interrupted multicast device joins the unicast list. There it goes through
			// updateDevice and start(true), so it gets a fresh unicast update id and delivery
			// rather than resuming the multicast one.
			if (largestGroup.size() == 1) {
				/** In case we have only a small unicast group, add the sole device in this group to the unicast devices and push it to non multicast handling */
				unicastUpdatable.add(largestGroup.iterator().next());

			} else {
				AbstractUpdateHandler handler = createMulticastHandler(largestGroup, WiredMulticastHandler.class);
				if (handler != null) {
					registerHandler(handler);
					logger.debug("AP {}: Restarting interruped multicast update.", ap.getID());
					handler.start(false);
					return;
				}
			}
		}

		/*
		 * Find oldest interrupted update
		 */
		if (!interruptedUnicastUpdatable.isEmpty()) {

			Collections.sort(interruptedUnicastUpdatable, new HMIPDeviceByErrorComparator());

			HMIPDevice device = interruptedUnicastUpdatable.iterator().next();
			AbstractUpdateHandler handler = createUnicastHandler(device, WiredUnicastHandler.class);
			if (handler != null) {
				registerHandler(handler);
				logger.debug("AP {}: Restarting interruped unicast update.", ap.getID());
				handler.start(false);
				return;
			}
		}

		if (multicastEnabled) {

			if (!multicastUpdateablePerDeviceTypeMap.isEmpty()) {

				/** Find biggest group of devices without a running multicast update*/
				HashSet<HMIPDevice> largestGroup = new HashSet<HMIPDevice>();
				for (HashSet<HMIPDevice> set : multicastUpdateablePerDeviceTypeMap.values()) {
					if (set.size() > largestGroup.size()) {
						largestGroup = set;
					}
				}

				if (largestGroup.size() == 1) {
					/** In case we have only a small unicast group, add the sole device in this group to the unicast devices and push it to non multicast handling */
					unicastUpdatable.add(largestGroup.iterator().next());

				} else {
					HashSet<HMIPDevice> subset;

					// HashSet iteration decides which devices are taken. Example: 27 devices of
					// one type start 20 now, and the other 7 stay NEW_FIRMWARE_AVAILABLE for a
					// later tick, where 7 is still more than one and forms a multicast group
					// again.
					if (largestGroup.size() > MAX_MULTICAST_DEVICES_PER_WIRED_HANDLER) {
						/** Cut down number of devices in the multicast update */
						subset = new HashSet<>();
						int count = 0;
						for (HMIPDevice device : largestGroup) {
							subset.add(device);

							if (++count >= MAX_MULTICAST_DEVICES_PER_WIRED_HANDLER) {
								break;
							}
						}
					} else {
						subset = largestGroup;
					}

					AbstractUpdateHandler handler = createMulticastHandler(subset, WiredMulticastHandler.class);
					if (handler != null) {
						registerHandler(handler);
						updateDevices(subset, handler);
						logger.debug("AP {}: Starting multicast update.", ap.getID());
						handler.start(true);
						return;
					}
				}
			}
		}

		/*
		 * Order unicast update devices from low to high error count
		 */
		Collections.sort(unicastUpdatable, new HMIPDeviceByErrorComparator());

		/*
		 * Create unicast handlers for each device
		 */
		for (HMIPDevice device : unicastUpdatable) {
			AbstractUpdateHandler handler = createUnicastHandler(device, WiredUnicastHandler.class);
			if (handler != null) {
				registerHandler(handler);
				updateDevice(device, handler);
				logger.debug("AP {}: Starting unicast update.", ap.getID());
				handler.start(true);
				return;
			}
		}

		/** If this point is reached there are no suitable updateable devices available in this queue, it needs review of multicast groups and data */
		if (availableUpdatesCounter == 0) {
			/**
			 * remove this ap from the queue, it currently does not have any available updates on it and the queue will be regenerated in a new check all devices run.
			 */
			logger.debug("AP {}: No unfinished wired updates available on this AP. Remove this AP from update queue.", ap.getID());
			apQueueWired.remove(ap);

		} else {
			/**
			 * Move the still active access point at the end of the queue, for later reuse.
			 */
			logger.debug("AP {}: No wired updates can be started at the moment. Skip this AP and move it to the end of the queue.", ap.getID());
			moveAPToWiredUpdateQueueEnd(ap);
		}
	}

	/**
	 * Start a update handler for a permanent Access Point
	 */
	private void startNextRFUpdateHandler() {

		if (activeRFPermanentHandlers.size() >= maxPermanentHandlers) {
			logger.info("SYSTEM: All Permanent-/Burstlistener Handler slots in use, cannot start any more update handlers");
			return;
		}

		ShareableHMIPAccessPoint ap = getNextRFIdleAccessPoint();
		if (ap == null) {
			logger.debug("SYSTEM: No suitable AP found - cannot start any RF update handlers");
			return;
		}

		logger.debug("SYSTEM: AP {} selected for starting RF update handler", ap.getID());

		Map<DeviceType, HashSet<HMIPDevice>> multicastUpdateablePerDeviceTypeMap = new HashMap<>();
		List<HMIPDevice> interruptedUnicastPermanentUpdatable = new ArrayList<>();
		Map<DeviceType, HashSet<HMIPDevice>> interruptedMulticastUpdateDeviceTypeMap = new HashMap<>();
		List<HMIPDevice> unicastPermanentUpdatable = new ArrayList<>();

		int availableEventUpdatesCounter = 0;
		int availablePermanentUpdatesCounter = 0;
		int pendingEventUpdatesCounter = 0;
		int pendingPermanentUpdatesCounter = 0;
		int readyEventUpdatesCounter = 0;
		int readyPermanentUpdatesCounter = 0;

		for (HMIPDevice device : ap.getDeviceMap().values()) {

			/** Ignore wired devices */
			if (device.getListenerMode() == ListenerMode.PERMANENT_LISTENER_WIRED) {
				logger.debug("AP {}: Skip Device {} because it is a wired device and handled in it's own subsystem.", ap.getID(), device.getID());
				continue;
			}

			/** Count the update states; only devices with an available or interrupted update are processed further */
			if (device.getListenerMode().isNonPermanentListener()) {
				switch (device.getUpdateState()) {
				case DELIVER_FIRMWARE_IMAGE:
					pendingEventUpdatesCounter++;
					break;
				case NEW_FIRMWARE_AVAILABLE:
					availableEventUpdatesCounter++;
					break;
				case READY_FOR_UPDATE:
				case DO_UPDATE_PENDING:
				case PERFORMING_UPDATE:
					readyEventUpdatesCounter++;
					continue;
				default:
					continue;
				}
			} else {
				switch (device.getUpdateState()) {
				case DELIVER_FIRMWARE_IMAGE:
					pendingPermanentUpdatesCounter++;
					break;
				case NEW_FIRMWARE_AVAILABLE:
					availablePermanentUpdatesCounter++;
					break;
				case READY_FOR_UPDATE:
				case DO_UPDATE_PENDING:
				case PERFORMING_UPDATE:
					readyPermanentUpdatesCounter++;
					continue;
				default:
					continue;
				}
			}

			// Event listener devices are counted above but never grouped here.
			if (!device.getListenerMode().isNonPermanentListener()) {

				boolean reachable = true;
				IParameterValue unreachValue = device.getChannel(0).getParameterValue("UNREACH");
				if (unreachValue != null) {
					reachable = !(Boolean) unreachValue.getValue();
				}

				if (reachable) {

					// Multicast needs all three: at most 5 errors, multicast enabled, and no
					// unicast update id. A device that has update id UPDATE_ID_UNICAST_PERMANENT
					// stays on unicast until its update id is reset to 0.
					if (device.getOtauErrorCount() <= MULTICAST_PERMANENT_ERROR_THRESHOLD && multicastEnabled && device.getUpdateID() != UPDATE_ID_UNICAST_PERMANENT) {
						/*
						 * Split multicast updates for devices per device type. Only one update id can be used here, so its possible that one device have to be updated as single unicast update even
						 * if it belongs to a device type group.
						 */

						if (device.getUpdateID() == UPDATE_ID_RF_MULTICAST && device.getUpdateState() == HMIPDeviceFirmwareUpdateState.DELIVER_FIRMWARE_IMAGE) {
							/** Sort out devices that have an already running multicast update */
							if (!interruptedMulticastUpdateDeviceTypeMap.containsKey(getDivergentDeviceType(device))) {
								interruptedMulticastUpdateDeviceTypeMap.put(getDivergentDeviceType(device), new HashSet<>());
							}
							interruptedMulticastUpdateDeviceTypeMap.get(getDivergentDeviceType(device)).add(device);

						} else {
							/** Sort out devices that can be updated by a multicast update */
							if (!multicastUpdateablePerDeviceTypeMap.containsKey((getDivergentDeviceType(device)))) {
								multicastUpdateablePerDeviceTypeMap.put(getDivergentDeviceType(device), new HashSet<>());
							}
							multicastUpdateablePerDeviceTypeMap.get(getDivergentDeviceType(device)).add(device);
						}

					} else if (device.getUpdateID() == UPDATE_ID_UNICAST_PERMANENT && device.getUpdateState() == HMIPDeviceFirmwareUpdateState.DELIVER_FIRMWARE_IMAGE) {
						/** The update is after a reaching the multicast error threshold running, reuse for unicast interrupted unicast updates */
						interruptedUnicastPermanentUpdatable.add(device);

					} else {
						/*
						 * Devices with too many errors in multicast update processes can only be reached by unicast updates
						 */
						unicastPermanentUpdatable.add(device);
					}
				} else {
					logger.debug("AP {}: Device {} is not reachable. Skip it for updates.", ap.getID(), device.getID());
				}
			}
		}

		// The resumed group is passed whole, without the MAX_MULTICAST_DEVICES_PER_RF_HANDLER cut
		// applied to new groups. It resumes with start(false) and keeps the stored update data.
		if (!interruptedMulticastUpdateDeviceTypeMap.isEmpty()) {
			/** Find biggest group of devices which are waiting for an interrupted multicast update continuation */
			HashSet<HMIPDevice> largestGroup = new HashSet<HMIPDevice>();
			for (HashSet<HMIPDevice> set : interruptedMulticastUpdateDeviceTypeMap.values()) {
				if (set.size() > largestGroup.size()) {
					largestGroup = set;
				}
			}

			// A lone interrupted multicast device joins the unicast list. There it goes through
			// updateDevice and start(true), so it gets a fresh unicast update id and delivery
			// rather than resuming the multicast one.
			if (largestGroup.size() == 1) {
				/** In case we have only a small unicast group, add the sole device in this group to the unicast devices and push it to non multicast handling */
				unicastPermanentUpdatable.add(largestGroup.iterator().next());

			} else {
				AbstractUpdateHandler handler = createMulticastHandler(largestGroup, PermanentListenerMulticastHandler.class);
				if (handler != null) {
					registerHandler(handler);
					logger.debug("AP {}: Restarting interruped multicast update.", ap.getID());
					handler.start(false);
					return;
				}
			}
		}

		/*
		 * Find oldest interrupted update
		 */
		if (!interruptedUnicastPermanentUpdatable.isEmpty()) {

			Collections.sort(interruptedUnicastPermanentUpdatable, new HMIPDeviceByErrorComparator());

			HMIPDevice device = interruptedUnicastPermanentUpdatable.iterator().next();
			AbstractUpdateHandler handler = createUnicastHandler(device, PermanentListenerUnicastHandler.class);
			if (handler != null) {
				registerHandler(handler);
				logger.debug("AP {}: Restarting interruped unicast update.", ap.getID());
				handler.start(false);
				return;
			}
		}

		if (multicastEnabled) {

			if (!multicastUpdateablePerDeviceTypeMap.isEmpty()) {

				/** Find biggest group of devices without a running multicast update*/
				HashSet<HMIPDevice> largestGroup = new HashSet<HMIPDevice>();
				for (HashSet<HMIPDevice> set : multicastUpdateablePerDeviceTypeMap.values()) {
					if (set.size() > largestGroup.size()) {
						largestGroup = set;
					}
				}

				if (largestGroup.size() == 1) {
					/** In case we have only a small unicast group, add the sole device in this group to the unicast devices and push it to non multicast handling */
					unicastPermanentUpdatable.add(largestGroup.iterator().next());

				} else {
					HashSet<HMIPDevice> subset;

					// Same split as for wired handlers, with a cap of 8. Example: 11 devices start
					// 8 now, and the remaining 3 are picked up by a later tick.
					if (largestGroup.size() > MAX_MULTICAST_DEVICES_PER_RF_HANDLER) {
						/** Cut down number of devices in the multicast update */
						subset = new HashSet<>();
						int count = 0;
						for (HMIPDevice device : largestGroup) {
							subset.add(device);

							if (++count >= MAX_MULTICAST_DEVICES_PER_RF_HANDLER) {
								break;
							}
						}
					} else {
						subset = largestGroup;
					}

					AbstractUpdateHandler handler = createMulticastHandler(subset, PermanentListenerMulticastHandler.class);
					if (handler != null) {
						registerHandler(handler);
						updateDevices(subset, handler);
						logger.debug("AP {}: Starting multicast update.", ap.getID());
						handler.start(true);
						return;
					}
				}
			}
		}

		/*
		 * Order unicast update devices from low to high error count
		 */
		Collections.sort(unicastPermanentUpdatable, new HMIPDeviceByErrorComparator());

		/*
		 * Create unicast handlers for each device
		 */
		for (HMIPDevice device : unicastPermanentUpdatable) {
			AbstractUpdateHandler handler = createUnicastHandler(device, PermanentListenerUnicastHandler.class);
			if (handler != null) {
				registerHandler(handler);
				updateDevice(device, handler);
				logger.debug("AP {}: Starting unicast update.", ap.getID());
				handler.start(true);
				return;
			}
		}

		logger.debug("AP {}: There are {} permanent/burstlistener and {} event listener devices with available updates", ap.getID(), availablePermanentUpdatesCounter, availableEventUpdatesCounter);
		logger.debug("AP {}: There are {} permanent/burstlistener and {} event listener devices with interrupted updates", ap.getID(), pendingPermanentUpdatesCounter, pendingEventUpdatesCounter);
		logger.debug("AP {}: There are {} permanent/burstlistener and {} event listener devices with ready updates", ap.getID(), readyPermanentUpdatesCounter, readyEventUpdatesCounter);

		/** If this point is reached there are no suitable updateable devices available in this queue, it needs review of multicast groups and data */
		if ((availablePermanentUpdatesCounter + pendingPermanentUpdatesCounter) == 0) {
			/**
			 * remove this ap from the queue, it currently does not have any available updates on it and the queue will be regenerated in a new check all devices run
			 */
			logger.debug("AP {}: No unfinished permanent/burst listener updates available on this AP. Remove this AP from update queue.", ap.getID());
			apQueueRF.remove(ap);
		} else {
			/**
			 * Move the still active access point at the end of the queue, for later reuse if e.g. the duty cycle has become better.
			 */
			logger.debug("AP {}: None permanent/burst listener updates could be started at the moment. Skip this AP and move it to the end of the queue.", ap.getID());
			moveAPToRFUpdateQueueEnd(ap);
		}
	}

	/**
	 * Create a multicast handler with a unique handler id. The update role will be from the first device in the multiset.
	 *
	 * @param devices
	 *            The devices for the multicast
	 * @return new handler
	 */
	private AbstractUpdateHandler createMulticastHandler(HashSet<HMIPDevice> devices, Class<?> handlerClass) {
		/** If there is a handler needed create one and assign devices. The first device will get its image and handler configuration */
		HMIPDevice initial = devices.iterator().next();
		FirmwareImage image = this.firmwareMap.get(new DeviceTypeMapKey(getDivergentDeviceType(initial)));
		ShareableHMIPAccessPoint accessPoint = accessPointMap.get(initial.getAccessPoint().getID());

		// Without an image or a known access point no handler is created, and the callers move on
		// to the next option.
		if (image != null && accessPoint != null) {

			AbstractUpdateHandler handler = null;
			// Any other handler class also yields null.
			if (handlerClass == PermanentListenerMulticastHandler.class) {
				handler = new PermanentListenerMulticastHandler(this.vertx, accessPoint, image, initial.getDeviceType(), UPDATE_ID_RF_MULTICAST, devices, checkInterval);

			} else if (handlerClass == WiredMulticastHandler.class){
				handler = new WiredMulticastHandler(this.vertx, accessPoint, image, initial.getDeviceType(), UPDATE_ID_WIRED_MULTICAST, devices, checkInterval, wiredMulticastFrameDelay);
			}

			return handler;
		}
		return null;
	}

	/**
	 * Create a unicast handler for a device with a unique handler id.
	 *
	 * @param device
	 *            The device to update
	 * @return new handler
	 */
	private AbstractUpdateHandler createUnicastHandler(HMIPDevice device, Class<?> handlerClass) {
		FirmwareImage image = this.firmwareMap.get(new DeviceTypeMapKey(getDivergentDeviceType(device)));
		ShareableHMIPAccessPoint accessPoint = accessPointMap.get(device.getAccessPoint().getID());

		if (image != null && accessPoint != null) {

			List<HMIPDevice> devices = new ArrayList<>();
			devices.add(device);

			AbstractUpdateHandler handler = null;
			if (handlerClass == PermanentListenerUnicastHandler.class) {
				handler = new PermanentListenerUnicastHandler(this.vertx, accessPoint, image, device.getDeviceType(), UPDATE_ID_UNICAST_PERMANENT, devices);

			} else if (handlerClass == EventListenerUnicastHandler.class) {
				handler = new EventListenerUnicastHandler(this.vertx, accessPoint, image, device.getDeviceType(), UPDATE_ID_UNICAST_EVENT, devices);

			} else if (handlerClass == WiredUnicastHandler.class) {
				// Wired unicast uses the same update id as RF permanent unicast, with a fixed 50
				// ms frame delay.
				handler = new WiredUnicastHandler(this.vertx, accessPoint, image, device.getDeviceType(), UPDATE_ID_UNICAST_PERMANENT, devices, WIRED_UNICAST_FRAME_DELAY);
			}

			return handler;
		}
		return null;
	}

	/**
	 * Globally register a handler and its participants
	 * @param handler handler to register
	 */
	private void registerHandler(AbstractUpdateHandler handler) {
		// Device mappings are set before the handler is stored, so frames for these devices are
		// forwarded to it from now on.
		addDeviceIdsToHandlerMapping(handler.getHandlerId(), handler.getDeviceIDs());

		if (handler instanceof WiredUnicastHandler || handler instanceof WiredMulticastHandler) {
			accesspointIdToWiredHandlerIdMap.put(handler.getAccessPoint().getID(), handler.getHandlerId());

			/** Abort running RF handlers on the AP which received a wired update */
			String handlerId = accesspointIdToRFHandlerIdMap.get(handler.getAccessPoint().getID());
			if (handlerId != null) {
				logger.debug("AP {}: Wired update starting, will abort running RF update", handler.getAccessPoint().getID());
				getActiveHandler(handlerId).abort();
			}

		} else {
			accesspointIdToRFHandlerIdMap.put(handler.getAccessPoint().getID(), handler.getHandlerId());
		}

		addActiveHandler(handler);
	}

	/**
	 * For all device IDs update the update information.
	 *
	 * @param devices
	 *            List of devices to update
	 * @param handler
	 *            Active handler which will handle the device update
	 */
	private void updateDevices(Set<HMIPDevice> devices, AbstractUpdateHandler handler) {
		for (HMIPDevice device : devices) {
			updateDevice(device, handler);
		}
	}

	/**
	 * Update information which handler is now handling a specific device
	 *
	 * @param device
	 *            The device to update
	 * @param handler
	 *            Active handler which will handle the device update
	 */
	private void updateDevice(HMIPDevice device, AbstractUpdateHandler handler) {
		// The update id and delivering version written here are what startNext*UpdateHandler later
		// use to recognise an interrupted multicast or unicast update.
		device.setUpdateID(handler.getUpdateId());
		device.setDeliveringFirmwareVersion(handler.getFirmwareImage().getVersion().getVersionAsInt());
		device.setUpdateState(HMIPDeviceFirmwareUpdateState.DELIVER_FIRMWARE_IMAGE);
		vertx.eventBus().publish("backend.notification.hmip", new DeviceUpdateStateNotificationDTO(device.getAccessPoint().getID(), device.getID(), "event", -1,
				BackendNotificationType.DEVICE_UPDATE_STATE_CHANGED, device.getUpdateState().name(), device.getLiveUpdateState().name()).toJson());
		saveDevice(device);
	}

	/**
	 * Reset relevant device attributes in case of a stop or cancel.
	 *
	 * @param device
	 *            The device to reset
	 */
	private void resetDevice(HMIPDevice device) {
		device.setUpdateID((byte) 0);
		device.setDeliveringFirmwareVersion(0);
		// Setting UP_TO_DATE first makes the recheck compare against the current image. A
		// differing image turns the device back to NEW_FIRMWARE_AVAILABLE and queues it again. The
		// recheck does not save, so the save below stores both steps.
		device.setUpdateState(HMIPDeviceFirmwareUpdateState.UP_TO_DATE);
		vertx.eventBus().publish("backend.notification.hmip", new DeviceUpdateStateNotificationDTO(device.getAccessPoint().getID(), device.getID(), "event", -1,
				BackendNotificationType.DEVICE_UPDATE_STATE_CHANGED, device.getUpdateState().name(), device.getLiveUpdateState().name()).toJson());
		checkDeviceForUpdate(device, false);
		saveDevice(device);
	}

	/**
	 * Handler implementation to receive a timer signal. It tries to start a new RF and a new wired update handler.
	 */
	protected Handler<Long> startHandler = new Handler<Long>() {
		@Override
		public void handle(Long timerID) {
			logger.trace("SYSTEM: OTAU periodic start handler is trying to start a handler");
			// RF runs first. If the wired call below then picks the same access point, registering
			// its handler aborts the RF handler that may have just been started. Each tick starts
			// at most one RF and one wired handler.
			startNextRFUpdateHandler();
			startNextWiredUpdateHandler();
		}
	};

	/**
	 * Notify the backend, that there are some devices ready for update.
	 *
	 * @param deviceIds
	 *            Device ids belonging to this notification
	 * @param accessPointId
	 *            Access point id
	 */
	private void sendReadyForUpdateNotification(Set<String> deviceIds, String accessPointId) {
		ArrayList<DeviceDTO> deviceDTOs = new ArrayList<>();

		for (String deviceId : deviceIds) {
			ShareableHMIPDevice device = deviceMap.get(deviceId);

			if (device != null) {
				DeviceTypeDTO deviceTypeDTO = new DeviceTypeDTO(device.getDeviceType().getLabel(), device.getDeviceType().getId(), device.getDeviceType().getManufacturerCode(),
						device.getDeviceType().isUpdatable(), device.getDeviceDescription().getType());
				HMIPDeviceDescription description = device.getDeviceDescription();
				DeviceDescDTO deviceDescDTO = new DeviceDescDTO(description.getId(), description.getType(), description.getDescription(), description.getVersion());
				DeviceDTO deviceDTO = new DeviceDTO(device.getID(), deviceTypeDTO, deviceDescDTO, device.getFirmwareVersion(), device.getAvailableFirmwareVersion(), device.getInclusionState().name(),
						device.getUpdateState().name());
				deviceDTOs.add(deviceDTO);
			}
		}

		if (!deviceDTOs.isEmpty()) {
			AccessPointDevicesNotificationDTO notification = new AccessPointDevicesNotificationDTO(accessPointId, "event", -1, BackendNotificationType.DEVICE_READY_FOR_UPDATE, deviceDTOs);
			vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
		}
	}

	/**
	 * Creates an {@link OTAUFrame} of type Do Update Command for the device, using the firmware mac of the uploaded image if there is one.
	 *
	 * @param device
	 *            The device
	 * @return A Do Update Command as {@link OTAUFrame}
	 */
	protected OTAUFrame createDoFrame(HMIPDevice device) {
		FirmwareImage image = this.firmwareMap.get(new DeviceTypeMapKey(getDivergentDeviceType(device)));
		byte[] fwMac = new byte[3];
		if (image != null) {
			fwMac = image.getFirmwareMac();
		}

		return HomeMaticIPFrameFactory.createOtauDoUpdateCommandFrame(new byte[3], ByteArrayUtils.getBytes(device.getAddress()), true, ((HMIPAccessPoint) device.getAccessPoint()).getApplicationSequenceNumber(), fwMac, device.getListenerMode());
	}

	/**
	 * Creates an {@link OTAUFrame} of type Init for the device, using its manufacturer and model code. The update id will be set to 0.
	 *
	 * @param device
	 *            The device
	 * @return An init command as {@link OTAUFrame}
	 */
	protected OTAUFrame createFakeInitFrame(HMIPDevice device) {
		return HomeMaticIPFrameFactory.createOtauInitCommand(new byte[3], ByteArrayUtils.getBytes(device.getAddress()), false, ((HMIPAccessPoint) device.getAccessPoint()).getApplicationSequenceNumber(),
				device.getDeviceType().getManufacturerCode(), device.getDeviceType().getId(), 0, 0, 0, 5, (byte) 0, device.getListenerMode());
	}

	/**
	 * Helper method to create a new Transaction for one device.
	 *
	 * @param frame
	 *            The frame for the transaction
	 * @param device
	 *            For which device the transaction shall be created
	 * @param callerID
	 *            The caller id of the transaction
	 * @param requestID
	 *            The request id of the transaction
	 */
	private void createAndStartUpdateTransaction(OTAUFrame frame, IDevice device, String callerID, int requestID) {
		ArrayList<IDevice> devices = new ArrayList<>();
		devices.add(device);
		Transaction transaction = TransactionTaskFactory.createNewOTAUTransaction(device.getAccessPoint(), frame, callerID, requestID, devices);
		// The rf.out.hmip worker is asked to start only when addTransaction returns true.
		boolean mustBeStarted = device.getAccessPoint().getTransactionManager().addTransaction(transaction);

		if (mustBeStarted) {
			startTransaction(device.getAccessPoint().getID());
		}
	}

	/**
	 * Helper method to start a new Transaction in new transaction system.
	 *
	 * @param accessPointId
	 *            Access point id
	 */
	private void startTransaction(String accessPointId) {
		vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPointId).toJson());
	}

	/**
	 * Iterates over all access points without an active RF handler and marks devices with event listening mode and pending update state as pending updates
	 */
	private void registerPendingUpdateForEventListeners() {
		int count = 0;

		for (ShareableHMIPAccessPoint ap : accessPointMap.values()) {
			if (!accesspointIdToRFHandlerIdMap.containsKey(ap.getID())) {
				count += registerPendingUpdateForEventListenersOnAP(ap);
			}
		}
		// The flag is set even when no device was marked.
		eventListenerRegisteredFlag = true;
		logger.debug("SYSTEM: registered {} event listener for pending update actions", count);
	}

	/**
	 * Iterates over all devices on the specified access pont and marks devices with event listening mode and pending update state as pending updates
	 *
	 * @param  ap access point where all devices should looked up for pending updates
	 * @return count of registered event listeners for future updates
	 */
	private int registerPendingUpdateForEventListenersOnAP(ShareableHMIPAccessPoint ap) {
		int count = 0;
		for (HMIPDevice device : ap.getDeviceMap().values()) {
			if (device.getListenerMode().isNonPermanentListener()) {
				switch (device.getUpdateState()) {
				case DELIVER_FIRMWARE_IMAGE:
					/** Fall through */
				case NEW_FIRMWARE_AVAILABLE:
					device.setFirmwareUpdatePending(true);
					count++;
					/** Fall through */
				default:
					break;
				}
			}
		}
		return count;
	}

	/**
	 * Iterates over all access points and devices and removes possible in-memory markings of pending updates.<br>
	 * <b>This will affect only the in-memory state of the devices, not the persisted one</b>.
	 */
	private void unregisterPendingUpdateForEventListeners() {
		int count = 0;

		for (ShareableHMIPAccessPoint ap : accessPointMap.values()) {
			for (HMIPDevice device : ap.getDeviceMap().values()) {
				// Only event listeners that are currently marked are counted.
				if (device.getListenerMode().isNonPermanentListener() && device.isFirmwareUpdatePending()) {
					device.setFirmwareUpdatePending(false);
					count++;
				}
			}
		}
		eventListenerRegisteredFlag = false;
		logger.debug("SYSTEM: unregistered {} event listener from pending updates", count);
	}

	/**
	 * Puts the specified handler to the in-memory map for active handlers
	 *
	 * @param handler handler which should be put to one of the in-memory maps
	 */
	private void addActiveHandler(AbstractUpdateHandler handler) {
		/* Clear the pending update markers of all devices on the access point of the handler */
		for (HMIPDevice d : handler.getAccessPoint().getDeviceMap().values()) {
			d.setFirmwareUpdatePending(false);
		}

		if (handler instanceof EventListenerUnicastHandler) {
			activeRFEventHandlers.put(handler.getHandlerId(), handler);

			// Reaching the limit clears every pending marker and the registered flag, so no
			// further event listeners are woken for updates until removeActiveHandler or
			// checkAllDevices registers them again.
			if (activeRFEventHandlers.size() >= maxEventHandlers) {
				unregisterPendingUpdateForEventListeners();
			}

		} else if (handler instanceof WiredUnicastHandler || handler instanceof WiredMulticastHandler) {
			activeWiredPermanentHandlers.put(handler.getHandlerId(), handler);

		} else {
			activeRFPermanentHandlers.put(handler.getHandlerId(), handler);
		}
	}

	/**
	 * Retrieves a handler by its id from one of the in memory active handlers map
	 *
	 * @param  handlerId id of the handler which should be get
	 * @return found handler or <b>null</b>
	 */
	private AbstractUpdateHandler getActiveHandler(String handlerId) {
		if (activeRFEventHandlers.containsKey(handlerId)) {
			return activeRFEventHandlers.get(handlerId);
		} else if (activeRFPermanentHandlers.containsKey(handlerId)) {
			return activeRFPermanentHandlers.get(handlerId);
		} else if (activeWiredPermanentHandlers.containsKey(handlerId)) {
			return activeWiredPermanentHandlers.get(handlerId);
		}

		return null;
	}

	/**
	 * Removes a handler by its id from one of the in memory active handlers map
	 *
	 * @param handlerId id of the handler which should be removed
	 */
	private void removeActiveHandler(String handlerId) {
		AbstractUpdateHandler handler = getActiveHandler(handlerId);
		if (handler != null) {
			activeRFPermanentHandlers.remove(handlerId);
			activeWiredPermanentHandlers.remove(handlerId);

			if (activeRFEventHandlers.remove(handlerId) != null) {
				if (activeRFEventHandlers.size() <= eventHandlersRegisterThreshold) {
					registerPendingUpdateForEventListeners();
				}
			}
			if (activeRFEventHandlers.size() < maxEventHandlers) {
				// Callers remove the access point from accesspointIdToRFHandlerIdMap only after
				// this method returns. registerPendingUpdateForEventListeners therefore still
				// skips this handler's own access point, and this call is what marks its event
				// listeners again.
				registerPendingUpdateForEventListenersOnAP(handler.getAccessPoint());
			}
		}
	}

	/**
	 * Handler to receive responses from update handlers about started, continued, finished, suspended or aborted updates.
	 */
	Handler<Message<JsonObject>> handlerResponseHandler = new Handler<Message<JsonObject>>() {
		@Override
		public void handle(Message<JsonObject> message) {
			// Messages without a response code are ignored before any parsing.
			final String rawResponseCode = message.body().getString("otau.handler.response.code");
			if (rawResponseCode == null) {
				return;
			}

			OTAUBaseHandlerResponseDTO basicHandlerResponse = new OTAUBaseHandlerResponseDTO();
			basicHandlerResponse.init(message.body());

			HMIPDevice device = null;
			AbstractUpdateHandler handler = getActiveHandler(basicHandlerResponse.getHandlerId());
			// Responses for a handler that is no longer in any active map are dropped, so a
			// repeated finish or abort has no further effect.
			if (handler == null) {
				logger.debug("SYSTEM: OTAU Handler {} not known or already canceled", basicHandlerResponse.getHandlerId());
				return;
			}
			Set<String> deviceIDs = handler.getDeviceIDs();

			switch (basicHandlerResponse.getHandlerResponseCode()) {
			case TASK_STARTED:
				logger.info("AP {}: OTAU Handler {} started for device(s) {}", handler.getAccessPoint().getID(), handler.getHandlerId(), handler.getDeviceIDs().toString());
				break;

			case TASK_CONTINUED:
				logger.info("AP {}: OTAU Handler {} continues for device(s) {}", handler.getAccessPoint().getID(), handler.getHandlerId(), handler.getDeviceIDs().toString());
				break;

			case TASK_FINISHED:
				removeDeviceIdsFromHandlerMapping(deviceIDs);
				/*
				 * Reset update values in each participating device.
				 */
				for (String deviceID : deviceIDs) {
					device = deviceMap.get(deviceID);
					if (device != null) {
						// Finishing resets the error count and update data. READY_FOR_UPDATE then
						// waits for a FIRMWARE_UPDATE_COMMAND_START_UPDATE command.
						device.setOtauErrorCount(0);
						device.setUpdateID((byte) 0);
						device.setDeliveringFirmwareVersion(0);
						device.setUpdateState(HMIPDeviceFirmwareUpdateState.READY_FOR_UPDATE);
						saveDevice(device);
					}
				}

				sendReadyForUpdateNotification(deviceIDs, handler.getAccessPoint().getID());

				removeActiveHandler(basicHandlerResponse.getHandlerId());

				if (handler instanceof WiredUnicastHandler || handler instanceof WiredMulticastHandler) {
					accesspointIdToWiredHandlerIdMap.remove(handler.getAccessPoint().getID());
					logger.info("AP {}: OTAU Wired Handler {} finished for device(s) {}", handler.getAccessPoint().getID(), handler.getHandlerId(), handler.getDeviceIDs().toString());
				} else {
					accesspointIdToRFHandlerIdMap.remove(handler.getAccessPoint().getID());
					logger.info("AP {}: OTAU RF Handler {} finished for device(s) {}", handler.getAccessPoint().getID(), handler.getHandlerId(), handler.getDeviceIDs().toString());
				}

				break;

			case TASK_SUSPENDED:
				/*
				 * Since the handler was suspended, all included devices must be checked again for available updates.
				 */
				removeDeviceIdsFromHandlerMapping(deviceIDs);
				for (String deviceID : deviceIDs) {
					device = deviceMap.get(deviceID);
					if (device != null) {
						checkDeviceForUpdate(device, true);
					}
				}

				removeActiveHandler(handler.getHandlerId());

				if (handler instanceof WiredUnicastHandler || handler instanceof WiredMulticastHandler) {
					accesspointIdToWiredHandlerIdMap.remove(handler.getAccessPoint().getID());
					logger.info("AP {}: OTAU Wired Handler {} suspended for device(s) {}", handler.getAccessPoint().getID(), handler.getHandlerId(), handler.getDeviceIDs().toString());
				} else {
					accesspointIdToRFHandlerIdMap.remove(handler.getAccessPoint().getID());
					logger.info("AP {}: OTAU RF Handler {} suspended for device(s) {}", handler.getAccessPoint().getID(), handler.getHandlerId(), handler.getDeviceIDs().toString());
				}
				break;

			case TASK_ABORTED:
				/*
				 * Count an error for all devices of the aborted handler and check them again for available updates.
				 */
				removeDeviceIdsFromHandlerMapping(deviceIDs);
				for (String deviceID : deviceIDs) {
					device = deviceMap.get(deviceID);
					if (device != null) {
						device.incrementOtauErrorCount();
						checkDeviceForUpdate(device, true);
					}
				}

				removeActiveHandler(handler.getHandlerId());

				if (handler instanceof WiredUnicastHandler || handler instanceof WiredMulticastHandler) {
					accesspointIdToWiredHandlerIdMap.remove(handler.getAccessPoint().getID());
					logger.info("AP {}: OTAU Wired Handler {} aborted for device(s) {}", handler.getAccessPoint().getID(), handler.getHandlerId(), handler.getDeviceIDs().toString());
					moveAPToWiredUpdateQueueEnd(handler.getAccessPoint());
				} else {
					accesspointIdToRFHandlerIdMap.remove(handler.getAccessPoint().getID());
					logger.info("AP {}: OTAU RF Handler {} aborted for device(s) {}", handler.getAccessPoint().getID(), handler.getHandlerId(), handler.getDeviceIDs().toString());
					moveAPToRFUpdateQueueEnd(handler.getAccessPoint());
				}
				break;

			case DEVICE_ABORTED:
				/*
				 * Reset aborted device.
				 */
				final OTAUDeviceAbortedHandlerResponse deviceAbortedResponse = new OTAUDeviceAbortedHandlerResponse();
				deviceAbortedResponse.init(message.body());

				// Only this device leaves the handler mapping. The handler's other devices and its
				// access point mapping stay in place.
				deviceIdToHandlerIdMap.remove(deviceAbortedResponse.getDeviceID());

				device = deviceMap.get(deviceAbortedResponse.getDeviceID());
				if (device != null) {
					device.incrementOtauErrorCount();
					// The device is reset to UP_TO_DATE and rechecked, so with a differing image
					// it becomes NEW_FIRMWARE_AVAILABLE again.
					resetDevice(device);
				}
				logger.info("AP {}: OTAU Handler {} aborted device {}", handler.getAccessPoint().getID(), handler.getHandlerId(), deviceAbortedResponse.getDeviceID());
				break;
			}
		}
	};

	/**
	 * Save changes to a device using the persistence module.
	 *
	 * @param deviceToSave
	 *            Device to save
	 */
	private void saveDevice(IDevice deviceToSave) {
		// Only the device id is sent, and it is sent point to point rather than published.
		PersistenceDeviceCommandDTO commandDTO = new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE, deviceToSave.getID());
		vertx.eventBus().send("persistence.hmip", commandDTO.toJson());
	}

}
