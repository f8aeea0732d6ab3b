/*
 * Checks each backend command against the shared access point map, the device and the channel
 * before it routes the command. handle reads the common fields with DeviceCommandDTO. Each case
 * then decodes the same body again with the DTO that holds that command's extra fields. Every type
 * that the switch does not name goes to handleLinkCommand. Any exception from a handler becomes
 * RESPONSE_NAK. Every answer goes through answer, which publishes on backend.notification.hmip.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.backendhandler.DeviceSubcommandHandler;
import de.eq3.cbcs.server.core.vertx.backendhandler.LinkSubcommandHandler;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelValuesCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelValuesDeviantAddressCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceExclusionCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.LinkValuesCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.VirtualRemoteControlCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes the backend commands on backend.command.hmip ("command.type") and hands them to the subcommand handlers:
 * values, configuration, service, routing table, exclusion and update to {@link DeviceSubcommandHandler}, links and
 * the virtual remote control's key presses to {@link LinkSubcommandHandler}. An unknown access point or device is
 * answered UNKNOWN_DEVICE, an unknown channel INVALID_CHANNEL, a failing link command RESPONSE_NAK.
 */
public class BackendCommandHandler extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(BackendCommandHandler.class);

	/**
	 * This device id stands for the central itself. It passes the device check without a device,
	 * and in link commands it marks a central link.
	 */
	private static final String CENTRAL_DEVICE = "CENTRAL_DEVICE";

	private DeviceSubcommandHandler deviceHandler;
	private LinkSubcommandHandler linkHandler;

	@Override
	public void start() throws Exception {
		super.start();
		// The handlers are created before the consumer is registered, so handle never runs with
		// null handlers.
		deviceHandler = new DeviceSubcommandHandler(vertx);
		linkHandler = new LinkSubcommandHandler(vertx);
		vertx.eventBus().<JsonObject> consumer("backend.command.hmip", this::handle);
	}

	private void handle(Message<JsonObject> message) {
		JsonObject body = message.body();
		DeviceCommandDTO command = new DeviceCommandDTO();
		command.init(body);
		String callerId = command.getCallerId();
		int requestId = command.getRequestId();
		ShareableHMIPAccessPoint accessPoint = vertx.sharedData()
				.<String, ShareableHMIPAccessPoint> getLocalMap("devicemanagement.hmip.accesspoints").get(command.getAccessPointId());
		// device is null when the access point is missing, when no device id is given, or when the
		// access point does not know the id.
		IDevice device = accessPoint == null || command.getDeviceId() == null ? null : accessPoint.getDevice(command.getDeviceId());
		logger.debug("Backend command {}", body);
		// For example, deviceId CENTRAL_DEVICE on a known access point passes with device null. An
		// unknown id fails unless the command is a key press, whose target devices come from the
		// body and are filtered further down.
		if (accessPoint == null || (device == null && !CENTRAL_DEVICE.equals(command.getDeviceId())
				&& command.getCommandType() != BackendCommandType.VIRTUAL_REMOTE_CONTROL_KEY_PRESS)) {
			answer(command, BackendNotificationType.UNKNOWN_DEVICE);
			return;
		}
		DeviceChannelCommandDTO channelCommand = new DeviceChannelCommandDTO();
		channelCommand.init(body);
		int channelIndex = channelCommand.getChannelIndex();
		// The channel is checked only when a device was found and the body carries
		// "channel.index"; otherwise channelIndex is passed on unchecked.
		if (device != null && body.containsKey("channel.index") && device.getChannel(channelIndex) == null) {
			answer(command, BackendNotificationType.INVALID_CHANNEL);
			return;
		}
		try {
			switch (command.getCommandType()) {
			// When deviceId is CENTRAL_DEVICE, device reaches these handler calls as null.
			case DEVICE_VALUE_GET:
				deviceHandler.handleGetValues(callerId, requestId, accessPoint, device, channelIndex);
				break;
			case DEVICE_VALUE_ASK:
				deviceHandler.handleAskValues(callerId, requestId, accessPoint, device, channelIndex);
				break;
			case DEVICE_VALUE_SET:
				DeviceChannelValuesCommandDTO values = new DeviceChannelValuesCommandDTO();
				values.init(body);
				// The plain set and the deviant-address set share handleSetValues; the plain set
				// passes null as the deviant address.
				deviceHandler.handleSetValues(callerId, requestId, accessPoint, device, channelIndex, values.getValues(), null);
				break;
			case DEVICE_VALUE_SET_DEVIANT_ADDRESS:
				DeviceChannelValuesDeviantAddressCommandDTO deviant = new DeviceChannelValuesDeviantAddressCommandDTO();
				deviant.init(body);
				deviceHandler.handleSetValues(callerId, requestId, accessPoint, device, channelIndex, deviant.getValues(), deviant.getDeviantAddress());
				break;
			case DEVICE_CONFIG_GET:
				deviceHandler.handleGetConfiguration(callerId, requestId, accessPoint, device, channelIndex);
				break;
			case DEVICE_CONFIG_SET:
				DeviceChannelValuesCommandDTO configuration = new DeviceChannelValuesCommandDTO();
				configuration.init(body);
				deviceHandler.handleSetConfiguration(callerId, requestId, accessPoint, device, channelIndex, configuration.getValues());
				break;
			case DEVICE_SERVICE_ASK:
				deviceHandler.handleServiceAsk(callerId, requestId, accessPoint, device);
				break;
			case ROUTING_TABLE_ASK:
				deviceHandler.handleRoutingTableAsk(callerId, requestId, accessPoint, device);
				break;
			case DEVICE_EXCLUDE:
				DeviceExclusionCommandDTO exclusion = new DeviceExclusionCommandDTO();
				exclusion.init(body);
				deviceHandler.handleExclude(callerId, requestId, accessPoint, device, exclusion.isSendRequest());
				break;
			case DEVICE_DO_UPDATE:
				deviceHandler.handleDoUpdate(callerId, requestId, accessPoint, device);
				break;
			case VIRTUAL_REMOTE_CONTROL_KEY_PRESS:
				VirtualRemoteControlCommandDTO keyPress = new VirtualRemoteControlCommandDTO();
				keyPress.init(body);
				List<IDevice> devices = new ArrayList<>();
				// Ids the access point does not know are dropped without an answer. For example,
				// ids [A, X] with only A known send the key press to [A] alone, and the list may
				// end up empty.
				for (String deviceId : keyPress.getDeviceIds()) {
					if (accessPoint.getDevice(deviceId) != null) {
						devices.add(accessPoint.getDevice(deviceId));
					}
				}
				linkHandler.handleSendUnconditionalSwitchMultiDeviceCommand(callerId, requestId, accessPoint, devices, channelIndex,
						keyPress.getEventCounter(), keyPress.isLongPress());
				break;
			default:
				// LINK_CREATE, LINK_REMOVE, LINK_CONFIG_GET and every other unnamed type end up
				// here.
				handleLinkCommand(body, command, accessPoint);
			}
		} catch (Exception e) {
			// The cause is logged only at debug level; the caller learns nothing more than
			// RESPONSE_NAK.
			logger.debug("Backend command {} failed", body, e);
			answer(command, BackendNotificationType.RESPONSE_NAK);
		}
	}

	/**
	 * LINK_CREATE / LINK_REMOVE (a CENTRAL_DEVICE side makes it a central link of the other side), LINK_CONFIG_GET /
	 * LINK_CONFIG_SET.
	 */
	private void handleLinkCommand(JsonObject body, DeviceCommandDTO command, ShareableHMIPAccessPoint accessPoint) throws Exception {
		LinkValuesCommandDTO link = new LinkValuesCommandDTO();
		link.init(body);
		String callerId = command.getCallerId();
		int requestId = command.getRequestId();
		String firstId = link.getDeviceId();
		int firstChannel = link.getChannelIndex();
		String secondId = link.getLinkPartnerDeviceId();
		int secondChannel = link.getLinkPartnerChannelIndex();
		// The swap puts a real device first. For example, CENTRAL_DEVICE channel 0 linked with D
		// channel 3 becomes first D channel 3 and second CENTRAL_DEVICE channel 0.
		if (CENTRAL_DEVICE.equals(firstId)) {
			firstId = secondId;
			secondId = CENTRAL_DEVICE;
			firstChannel = secondChannel;
			// The value is read from the DTO again because firstChannel has already been
			// overwritten.
			secondChannel = link.getChannelIndex();
		}
		IDevice first = accessPoint.getDevice(firstId);
		// second is null exactly for a central link, and the branches below use second == null to
		// choose the central variants.
		IDevice second = CENTRAL_DEVICE.equals(secondId) ? null : accessPoint.getDevice(secondId);
		if (first == null || (second == null && !CENTRAL_DEVICE.equals(secondId))) {
			answer(command, BackendNotificationType.UNKNOWN_DEVICE);
		} else if (first.getChannel(firstChannel) == null || (second != null && second.getChannel(secondChannel) == null)) {
			answer(command, BackendNotificationType.INVALID_CHANNEL);
		} else if (command.getCommandType() == BackendCommandType.LINK_CREATE) {
			if (second == null) {
				linkHandler.handleCreateCentralDeviceLinkCommand(callerId, requestId, accessPoint, first, firstChannel, secondChannel);
			} else {
				linkHandler.handleCreateLinkCommand(callerId, requestId, accessPoint, first, firstChannel, second, secondChannel);
			}
		} else if (command.getCommandType() == BackendCommandType.LINK_REMOVE) {
			if (second == null) {
				linkHandler.handleRemoveCentralDeviceLinkCommand(callerId, requestId, accessPoint, first, firstChannel, secondChannel);
			} else {
				linkHandler.handleRemoveLinkCommand(callerId, requestId, accessPoint, first, firstChannel, second, secondChannel);
			}
		} else if (command.getCommandType() == BackendCommandType.LINK_CONFIG_GET) {
			// The partner id is passed instead of a device, so one call serves both central links
			// and device links.
			linkHandler.handleGetLinkConfigCommand(callerId, requestId, accessPoint, first, firstChannel, secondId, secondChannel);
		} else if (second == null) {
			linkHandler.handleSetCentralLinkConfigCommand(callerId, requestId, accessPoint, first, firstChannel, secondChannel, link.getValues());
		} else {
			linkHandler.handleSetLinkConfigCommand(callerId, requestId, accessPoint, first, firstChannel, second, secondChannel, link.getValues());
		}
	}

	/**
	 * Because this is a publish, the answer reaches every consumer of the address, such as the
	 * event logger and the cleanup subsystem, which ignores anything other than DEVICE_EXCLUDED.
	 */
	private void answer(DeviceCommandDTO command, BackendNotificationType type) {
		vertx.eventBus().publish("backend.notification.hmip",
				new AccessPointNotificationDTO(command.getAccessPointId(), command.getCallerId(), command.getRequestId(), type).toJson());
	}
}
