/*
 * start takes the client map and subscribes handle to the notification queue. handle picks a path
 * by notification type. Each path ends in call, which looks up the client for the message's
 * interfaceId and makes one blocking XML-RPC call through LegacyBackendClient. The UDP
 * service-message path is the only one that talks to no client. Errors are caught once per
 * message, so a failing client or malformed message is logged and the consumer goes on with the
 * next message.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import static de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyNotificationHandler.INTERFACE_ID;
import static de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyNotificationHandler.NOTIFICATION_DATA;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelsValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.INotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Worker that makes the XML-RPC calls to the registered clients for the messages LegacyNotificationHandler sends on
 * QUEUE_LEGACY_BACKEND_NOTIFICATION: event(interfaceId, address, parameter, value) for values, key presses and simple
 * events (CONFIG_PENDING, UPDATE_PENDING, DUTY_CYCLE on the access point's channel 0), newDevices, deleteDevices; and
 * the number of service messages as decimal text in a UDP datagram to `Rega.Ip`:`Legacy.UDPServiceMessagePort`.
 */
public class LegacyNotificationSender extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(LegacyNotificationSender.class);

	private LocalMap<String, LegacyBackendClient> clients;

	@Override
	public void start() throws Exception {
		super.start();
		// The map is set before the consumer is registered, so handle never sees it unset.
		clients = vertx.sharedData().getLocalMap("legacy.clients");
		vertx.eventBus().<JsonObject>consumer(LegacyNotificationHandler.QUEUE_LEGACY_BACKEND_NOTIFICATION, this::handle);
	}

	private void handle(Message<JsonObject> message) {
		JsonObject data = message.body();
		String interfaceId = data.getString(INTERFACE_ID);
		// A message without a notification type makes the string switch throw
		// NullPointerException, which ends in the catch below like any other failure.
		try {
			switch (data.getString(LegacyNotificationHandler.NOTIFICATION_TYPE)) {
				case LegacyNotificationHandler.NOTIFICATION_SIMPLE_EVENT :
					String address = data.getString("device.id");
					// A device address is turned into the address of its channel 0. An address
					// that is not a device address is passed through unchanged.
					event(interfaceId, DeviceUtil.isDevice(address) ? DeviceUtil.getChannelAddress(address, 0) : address,
							data.getString("device.parameter.name"), data.getValue("device.parameter.value"));
					break;
				case LegacyNotificationHandler.NOTIFICATION_BACKEND_NOTIFICATION :
					sendValues(interfaceId, data);
					break;
				case LegacyNotificationHandler.NOTIFICATION_INCLUDED :
					// The device's descriptions are sent as an Object array, which is how the
					// XML-RPC call carries an array parameter.
					call(interfaceId, "newDevices", interfaceId,
							DeviceUtil.getDeviceDescriptionsByID(data.getString("device.id"), vertx).toArray());
					break;
				case LegacyNotificationHandler.NOTIFICATION_EXCLUDED :
					// The excluded addresses come straight from the message's data array.
					call(interfaceId, "deleteDevices", interfaceId, data.getJsonArray(NOTIFICATION_DATA).getList().toArray());
					break;
				case LegacyNotificationHandler.NOTIFICATION_READY_FOR_UPDATE :
					// Each device in the data array gets its own UPDATE_PENDING=true event on its
					// channel 0.
					for (Object device : data.getJsonArray(NOTIFICATION_DATA)) {
						DeviceDTO deviceDTO = new DeviceDTO();
						deviceDTO.init((JsonObject) device);
						event(interfaceId, DeviceUtil.getChannelAddress(deviceDTO.getDeviceId(), 0), DeviceUtil.DEVICE_STATE_UPDATE_PENDING, true);
					}
					break;
				case LegacyNotificationHandler.NOTIFICATION_SEND_UDP_SERVICE_MSG :
					// Only the first integer of the data array is used as the count.
					sendServiceMessageCount(data.getJsonArray(NOTIFICATION_DATA).getInteger(0));
					break;
				default :
					logger.debug("Unknown legacy notification {}", data);
			}
		} catch (Exception e) {
			// One catch covers the whole message. A failure part way through a loop, such as a
			// client that stops answering, skips the events still to come for that message.
			logger.warn("Can not notify client {}: {}", interfaceId, e.toString());
		}
	}

	/**
	 * One event per value of a channel (status data, key presses of the virtual remote control) or of each channel
	 * (status data of a transaction); values are converted as DeviceUtil converts them for the legacy API.
	 */
	private void sendValues(String interfaceId, JsonObject data) throws Exception {
		// NotificationUtil reads the JSON as the DTO class of its type. Types other than the two
		// below send nothing.
		INotificationDTO notification = NotificationUtil.getNotificationDTO(data);
		if (notification instanceof DeviceChannelValuesNotificationDTO) {
			DeviceChannelValuesNotificationDTO values = (DeviceChannelValuesNotificationDTO) notification;
			IDevice device = device(values.getDeviceId());
			for (String key : values.getDeviceParameterKeys()) {
				event(interfaceId, DeviceUtil.getChannelAddress(values.getDeviceId(), values.getChannelIndex()), key,
						DeviceUtil.convertParameterValue(device, values.getChannelIndex(), key, values.getDeviceParameter(key), true, "VALUES"));
			}
		} else if (notification instanceof DeviceChannelsValuesNotificationDTO) {
			DeviceChannelsValuesNotificationDTO values = (DeviceChannelsValuesNotificationDTO) notification;
			IDevice device = device(values.getDeviceId());
			for (int channel : values.getChannels()) {
				for (String key : values.getDeviceChannelParameterKeys(channel)) {
					event(interfaceId, DeviceUtil.getChannelAddress(values.getDeviceId(), channel), key,
							DeviceUtil.convertParameterValue(device, channel, key, values.getDeviceParameter(channel, key), true, "VALUES"));
				}
			}
		}
	}

	/**
	 * @return the device, or null (e.g. for the access point): its values are then sent unconverted
	 */
	private IDevice device(String deviceId) {
		// The device map is read raw and cast.
		return (IDevice) vertx.sharedData().getLocalMap("devicemanagement.hmip.devices").get(deviceId);
	}

	private void event(String interfaceId, String address, String parameter, Object value) throws Exception {
		call(interfaceId, "event", interfaceId, address, parameter, value);
	}

	private void call(String interfaceId, String method, Object... params) throws Exception {
		// A notification for an interfaceId with no registered client is dropped without a log
		// entry.
		LegacyBackendClient client = clients.get(interfaceId);
		if (client != null) {
			client.call(method, params);
		}
	}

	private void sendServiceMessageCount(int count) throws Exception {
		// The count is sent as bare ASCII digits with no terminator. For example, 3 becomes the
		// single byte "3" and 12 becomes the two bytes "12".
		byte[] text = Integer.toString(count).getBytes(StandardCharsets.US_ASCII);
		// A new socket is opened for each datagram and closed by the try-with-resources block. The
		// host and port are looked up on each send.
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(text, text.length, InetAddress.getByName(ServiceProperties.get("Rega.Ip", "127.0.0.1")),
					ServiceProperties.getInt("Legacy.UDPServiceMessagePort", 8183)));
		}
	}
}
