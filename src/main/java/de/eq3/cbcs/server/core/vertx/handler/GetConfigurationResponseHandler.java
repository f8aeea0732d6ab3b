/*
 * Answers a caller's request for a link's configuration once the persistence verticle has replied.
 * It looks up the device by id in the shared local map at reply time. Each path through handle
 * publishes exactly one notification on "backend.notification.hmip", carrying callerId and
 * requestId so the caller can match it to its request.
 */
package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

/**
 * Turns the persistence verticle's reply with a link's values ("values") into RESPONSE_CONFIG_DATA for the caller, with
 * the defaults of the link's configuration parameters where no value was set; RESPONSE_NAK if the link is unknown.
 */
public class GetConfigurationResponseHandler implements Handler<AsyncResult<Message<JsonObject>>> {

	private final Vertx vertx;
	private final String accessPointId;
	private final String deviceId;
	private final int channelIndex;
	private final String callerId;
	private final int requestId;

	/**
	 * Every value comes from the request being answered and is echoed into the notification.
	 */
	public GetConfigurationResponseHandler(Vertx vertx, String accessPointId, String deviceId, int channelIndex, String callerId, int requestId) {
		this.vertx = vertx;
		this.accessPointId = accessPointId;
		this.deviceId = deviceId;
		this.channelIndex = channelIndex;
		this.callerId = callerId;
		this.requestId = requestId;
	}

	@Override
	public void handle(AsyncResult<Message<JsonObject>> event) {
		// The device is looked up when the reply arrives, so a device removed from the map after
		// the request was made leads to a NAK.
		IDevice device = vertx.sharedData().<String, ShareableHMIPDevice> getLocalMap("devicemanagement.hmip.devices").get(deviceId);
		// A failed event, such as a timeout or no consumer, becomes an empty reply without
		// "success", so it ends in a NAK instead of throwing on event.result().
		JsonObject reply = event.succeeded() ? event.result().body() : new JsonObject();
		// There are three NAK cases: unknown device, no channel at channelIndex, and "success"
		// missing or false. Checking the channel here keeps the getChannel chain below from
		// reaching a null channel.
		if (device == null || device.getChannel(channelIndex) == null || !reply.getBoolean("success", false)) {
			vertx.eventBus().publish("backend.notification.hmip",
					new AccessPointNotificationDTO(accessPointId, callerId, requestId, BackendNotificationType.RESPONSE_NAK).toJson());
			return;
		}
		// A reply without "values" gives an empty map, so every parameter of the link description
		// then takes its default. publish delivers to every consumer of the address.
		vertx.eventBus().publish("backend.notification.hmip", new DeviceChannelValuesNotificationDTO(accessPointId, deviceId, channelIndex, callerId,
				requestId, BackendNotificationType.RESPONSE_CONFIG_DATA, TransactionTaskFactory.withDefaults(device.getChannel(channelIndex)
						.getChannelDescription().getChannelTypeDescription().getLinkConfigurationDescription(),
						reply.getJsonObject("values", new JsonObject()).getMap())).toJson());
	}
}
