package de.eq3.cbcs.server.core.vertx.backendhandler;

import de.eq3.cbcs.devicedescription.ConfigurationDescription;
import de.eq3.cbcs.devicedescription.StateDescription;
import de.eq3.cbcs.devicedescription.StateParameter;
import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicemanagement.IChannel;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.IParameterValue;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.hmipcommand.ICallbackTask;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.ChannelFrame;
import de.eq3.cbcs.protocol.hmip.application.CommandFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUCommandType;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUGenericDeviceCommandDTO;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import io.vertx.core.Vertx;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Handles the backend commands on a device's values and configuration, its exclusion and its firmware update. Every
 * command is answered on backend.notification.hmip with its caller id and request id: GET at once from what the
 * channel holds, SET/ASK when the device confirmed (a device that does not always listen: TRANSMISSION_PENDING at once,
 * the result comes as an event later).
 */
public class DeviceSubcommandHandler extends AbstractSubcommandHandler {

	/**
	 * Every command is answered on the backend notification address through the base class's
	 * sendBackendResponseObject.
	 */
	public DeviceSubcommandHandler(Vertx vertx) {
		super(vertx);
	}

	/**
	 * DEVICE_VALUE_GET: RECEIVED_STATUS_DATA with the channel's cached values.
	 */
	public void handleGetValues(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex) {
		sendValues(accessPoint, device, channelIndex, callerId, requestId, BackendNotificationType.RECEIVED_STATUS_DATA,
				getCachedValues(device.getChannel(channelIndex)));
	}

	/**
	 * DEVICE_VALUE_ASK: asks the device for its status; when it answered, RECEIVED_STATUS_DATA with the cached values.
	 */
	public void handleAskValues(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex) {
		// The status is read from the channel in the callback, after the device answered, not when
		// the request is built.
		ChannelFrame statusRequest = new ChannelFrame(TransactionTaskFactory.createHeader(accessPoint, device,
				HomeMaticIPFrameType.HMIP_APP_STATUS_REQUEST), channelIndex, new byte[3], 0);
		// The callback takes caller id and request id as arguments because runTransaction may
		// replace them with "event" and -1.
		runTransaction(accessPoint, device, callerId, requestId, new SendFrameCommand(statusRequest, device.getListenerMode()),
				(caller, request) -> v -> sendValues(accessPoint, device, channelIndex, caller, request,
						BackendNotificationType.RECEIVED_STATUS_DATA, getCachedValues(device.getChannel(channelIndex))));
	}

	/**
	 * DEVICE_VALUE_SET / DEVICE_VALUE_SET_DEVIANT_ADDRESS: a command frame with an entry per value (the parameter's
	 * DirectExecutionDataType and raw value), to the device or to the deviant (group) address, which is not answered;
	 * when done the values are stored on the channel and reported as RECEIVED_STATUS_DATA. A parameter the channel
	 * cannot set: INVALID_CHANNEL, nothing is sent.
	 */
	public void handleSetValues(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex,
			Map<String, Object> values, String deviantAddress) {
		IChannel channel = device.getChannel(channelIndex);
		ApplicationHeader header = TransactionTaskFactory.createHeader(accessPoint, device, HomeMaticIPFrameType.HMIP_APP_COMMAND);
		// A deviant (group) address replaces the receiver in a fresh header. Only the sequence
		// number is taken from the device's header.
		if (deviantAddress != null) {
			header = new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_COMMAND, 0, new byte[3], ByteArrayUtils.getBytes(deviantAddress),
					header.getApplicationSequencenumber());
		}
		CommandFrame frame = new CommandFrame(header);
		try {
			// Entries go into the frame in the map's iteration order, all for the same channel.
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				StateParameter parameter = channel.getStateParameter(entry.getKey());
				// The first name the channel cannot set ends the request before anything is sent,
				// so no frame with only part of the values goes out.
				if (parameter == null || parameter.getCommandDataType() == null) {
					answer(accessPoint, callerId, requestId, BackendNotificationType.INVALID_CHANNEL);
					return;
				}
				frame.addEntry(channelIndex, parameter.getCommandDataType().getValue(), parameter.getTypeConverter().toRaw(entry.getValue()));
			}
		} catch (ConversionException | InvalidEnumValueException e) {
			logger.debug("AP {}: values {} for device {} not convertible: {}", accessPoint.getID(), values, device.getID(), e.getMessage());
			answer(accessPoint, callerId, requestId, BackendNotificationType.RESPONSE_NAK);
			return;
		}
		// The last argument is false for a deviant address, since a group does not answer the
		// frame.
		runTransaction(accessPoint, device, callerId, requestId, new SendFrameCommand(frame, device.getListenerMode(), deviantAddress == null),
				(caller, request) -> v -> {
					// Values are stored only after the transaction completed, all with the same
					// timestamp. The report repeats the requested values and does not read the
					// channel back.
					long now = System.currentTimeMillis();
					values.forEach((name, value) -> channel.setParameterValue(name, now, value));
					sendValues(accessPoint, device, channelIndex, caller, request, BackendNotificationType.RECEIVED_STATUS_DATA, values);
				});
	}

	/**
	 * DEVICE_CONFIG_GET: RESPONSE_CONFIG_DATA with the channel's configuration (defaults where never set).
	 */
	public void handleGetConfiguration(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex) {
		IChannel channel = device.getChannel(channelIndex);
		sendValues(accessPoint, device, channelIndex, callerId, requestId, BackendNotificationType.RESPONSE_CONFIG_DATA,
				TransactionTaskFactory.withDefaults(getConfigurationDescription(channel), channel.getConfigurationValues()));
	}

	/**
	 * DEVICE_CONFIG_SET: a configuration frame with the channel's whole configuration (the new values over the stored
	 * ones); when done the values are stored, the device saved and the configuration reported as RESPONSE_CONFIG_DATA.
	 */
	public void handleSetConfiguration(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device,
			int channelIndex, Map<String, Object> values) {
		IChannel channel = device.getChannel(channelIndex);
		ConfigurationDescription description = getConfigurationDescription(channel);
		// This is a copy, so the stored configuration is unchanged until the device confirmed. The
		// frame carries the whole configuration with the new values over the stored ones.
		Map<String, Object> configuration = new HashMap<>(channel.getConfigurationValues());
		configuration.putAll(values);
		try {
			// Only the new names are checked. Without a configuration description, any value
			// answers INVALID_CHANNEL.
			for (String name : values.keySet()) {
				if (description == null || description.getParameter(name) == null) {
					answer(accessPoint, callerId, requestId, BackendNotificationType.INVALID_CHANNEL);
					return;
				}
			}
			SendFrameCommand send = new SendFrameCommand(TransactionTaskFactory.createConfigurationFrame(accessPoint, device, channelIndex,
					new byte[3], 0, description, configuration), device.getListenerMode());
			runTransaction(accessPoint, device, callerId, requestId, send, (caller, request) -> v -> {
				// This stores only the new values, and only on success. The answer then re-reads
				// the channel with defaults under the ids passed in, which may be "event" and -1.
				channel.getConfigurationValues().putAll(values);
				TransactionTaskFactory.saveDevice(v, device);
				handleGetConfiguration(caller, request, accessPoint, device, channelIndex);
			});
		} catch (ConversionException e) {
			logger.debug("AP {}: configuration {} for device {} not convertible: {}", accessPoint.getID(), values, device.getID(), e.getMessage());
			answer(accessPoint, callerId, requestId, BackendNotificationType.RESPONSE_NAK);
		}
	}

	/**
	 * DEVICE_SERVICE_ASK: RESPONSE_CONFIG_DATA (channel 0) with the device's service parameters.
	 */
	public void handleServiceAsk(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device) {
		// The service parameters are kept in channel 0's configuration values.
		sendValues(accessPoint, device, 0, callerId, requestId, BackendNotificationType.RESPONSE_CONFIG_DATA,
				TransactionTaskFactory.withDefaults(device.getDeviceDescription().getServiceDescription(), device.getChannel(0).getConfigurationValues()));
	}

	/**
	 * ROUTING_TABLE_ASK: RESPONSE_CONFIG_DATA with an empty routing table (the access point routes through no routers).
	 */
	public void handleRoutingTableAsk(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device) {
		sendValues(accessPoint, device, 0, callerId, requestId, BackendNotificationType.RESPONSE_CONFIG_DATA, new HashMap<>());
	}

	/**
	 * DEVICE_EXCLUDE: the device is to be excluded; with sendRequest the exclusion transaction runs (DEVICE_EXCLUDED when
	 * the device confirmed), else DEVICE_EXCLUDED at once.
	 */
	public void handleExclude(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device, boolean sendRequest) {
		// The state is set before anything is sent. It stays TO_BE_EXCLUDED when the transaction
		// cannot be created and RESPONSE_NAK is answered.
		device.setInclusionState(InclusionState.TO_BE_EXCLUDED);
		if (!sendRequest) {
			sendBackendResponseObject(new DeviceNotificationDTO(accessPoint.getID(), device.getID(), callerId, requestId,
					BackendNotificationType.DEVICE_EXCLUDED).toJson());
			return;
		}
		try {
			// The exclusion transaction answers DEVICE_EXCLUDED itself.
			TransactionTaskFactory.start(vertx, accessPoint,
					TransactionTaskFactory.createExcludeTransaction(vertx, accessPoint, device, true, callerId, requestId));
		} catch (InvalidParameterLengthException e) {
			answer(accessPoint, callerId, requestId, BackendNotificationType.RESPONSE_NAK);
		}
	}

	/**
	 * DEVICE_DO_UPDATE: asks the firmware update subsystem to start the update (it answers the caller).
	 */
	public void handleDoUpdate(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device) {
		// This is a one-way send, and no reply is awaited here.
		vertx.eventBus().send("firmware.update.subsystem.command", new OTAUGenericDeviceCommandDTO(
				OTAUCommandType.FIRMWARE_UPDATE_COMMAND_START_UPDATE, accessPoint.getID(), device.getID(), callerId, requestId).toJson());
	}

	/**
	 * Runs the send task and then the task that reports the result to the caller (created for its caller id and request
	 * id). The caller of a device that does not always listen gets TRANSMISSION_PENDING at once and the result goes out as
	 * an event.
	 */
	private void runTransaction(ShareableHMIPAccessPoint accessPoint, IDevice device, String callerId, int requestId, SendFrameCommand send,
			BiFunction<String, Integer, ICallbackTask> result) {
		// The pending answer must use the original ids before they are replaced. The result then
		// goes out under "event" and -1, bound to no request.
		if (device.getListenerMode().isNonPermanentListener()) {
			answer(accessPoint, callerId, requestId, BackendNotificationType.TRANSMISSION_PENDING);
			callerId = "event";
			requestId = -1;
		}
		// The result task is created from the ids as they are after a possible replacement.
		TransactionTaskFactory.start(vertx, accessPoint, TransactionTaskFactory.transaction(device, callerId, requestId, send,
				result.apply(callerId, requestId)));
	}

	private void answer(ShareableHMIPAccessPoint accessPoint, String callerId, int requestId, BackendNotificationType type) {
		sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerId, requestId, type));
	}

	private void sendValues(ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex, String callerId, int requestId,
			BackendNotificationType type, Map<String, Object> values) {
		sendBackendResponseObject(new DeviceChannelValuesNotificationDTO(accessPoint.getID(), device.getID(), channelIndex, callerId, requestId,
				type, values).toJson());
	}

	/**
	 * Only state parameters with a stored value are included. A channel type without a state
	 * description gives an empty map.
	 */
	private static Map<String, Object> getCachedValues(IChannel channel) {
		Map<String, Object> values = new HashMap<>();
		StateDescription states = channel.getChannelDescription().getChannelTypeDescription().getStateDescription();
		if (states != null) {
			for (StateParameter parameter : states.getParameters()) {
				IParameterValue value = channel.getParameterValue(parameter.getName());
				if (value != null) {
					values.put(parameter.getName(), value.getValue());
				}
			}
		}
		return values;
	}

	/**
	 * This is null for a channel type without configuration, such as the receiver channel of
	 * HmIP-PS.
	 */
	private static ConfigurationDescription getConfigurationDescription(IChannel channel) {
		return channel.getChannelDescription().getChannelTypeDescription().getConfigurationDescription();
	}
}
