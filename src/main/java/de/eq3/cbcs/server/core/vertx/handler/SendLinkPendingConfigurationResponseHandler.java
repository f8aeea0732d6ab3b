/*
 * Runs when the persistence verticle answers a load of a link's pending values. It merges those
 * values over the link partner's current values and encodes the result into a configuration frame
 * for the device's channel. It then starts a transaction on the access point that sends the frame
 * in the device's listener mode, with a task that records the link as CONFIGURED. A failed or
 * unsuccessful reply and a ConversionException while building the frame each end in a single NAK.
 * Once the transaction has started, this handler publishes nothing itself.
 */
package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicedescription.ConfigurationDescription;
import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory.LinkChange;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the persistence verticle's reply with a link's pending values ("values") and sends the link's configuration (its
 * values with the pending ones over them) to the device; when the device confirmed it, the pending values become the
 * link's values and the caller gets RESPONSE_CONFIG_DATA (RESPONSE_NAK if it cannot be sent).
 */
public class SendLinkPendingConfigurationResponseHandler implements Handler<AsyncResult<Message<JsonObject>>> {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(SendLinkPendingConfigurationResponseHandler.class);

	private final Vertx vertx;
	private final IDevice device;
	private final LinkPartner linkPartner;
	private final int channelIndex;
	private final ShareableHMIPAccessPoint accessPoint;
	private final String callerId;
	private final int requestId;

	/**
	 * device, linkPartner and accessPoint are used as the caller passed them; unlike
	 * GetConfigurationResponseHandler, nothing is looked up again when the reply arrives.
	 */
	public SendLinkPendingConfigurationResponseHandler(Vertx vertx, IDevice device, LinkPartner linkPartner, int channelIndex,
			ShareableHMIPAccessPoint accessPoint, String callerId, int requestId) {
		this.vertx = vertx;
		this.device = device;
		this.linkPartner = linkPartner;
		this.channelIndex = channelIndex;
		this.accessPoint = accessPoint;
		this.callerId = callerId;
		this.requestId = requestId;
	}

	@Override
	public void handle(AsyncResult<Message<JsonObject>> event) {
		// The || short-circuits, so event.result() is only read when the event succeeded.
		if (event.failed() || !event.result().body().getBoolean("success", false)) {
			sendNak();
			return;
		}
		try {
			// Copying keeps putAll from changing the map returned by getValues. Pending values win
			// on equal keys: current {A=1, B=2} with pending {B=5} gives {A=1, B=5}.
			Map<String, Object> values = new HashMap<>(linkPartner.getValues());
			values.putAll(event.result().body().getJsonObject("values", new JsonObject()).getMap());
			// Needs the device to have a channel at channelIndex; there is no null check before
			// this chain.
			ConfigurationDescription description = device.getChannel(channelIndex).getChannelDescription().getChannelTypeDescription()
					.getLinkConfigurationDescription();
			// The partner's address is a hex string turned into bytes, and an odd length gets a
			// leading 0: "ABC" becomes {0x0A, 0xBC}. The frame is addressed by that address, while
			// the link-changed task uses the partner's link partner id.
			TransactionTaskFactory.start(vertx, accessPoint, TransactionTaskFactory.transaction(device, callerId, requestId,
					new SendFrameCommand(TransactionTaskFactory.createConfigurationFrame(accessPoint, device, channelIndex,
							ByteArrayUtils.getBytes(linkPartner.getAddress()), linkPartner.getChannelIndex(), description, values),
							device.getListenerMode()),
					TransactionTaskFactory.createLinkChangedTask(accessPoint, device, channelIndex, linkPartner.getLinkPartnerID(),
							linkPartner.getChannelIndex(), LinkChange.CONFIGURED, callerId, requestId)));
		} catch (ConversionException e) {
			// Only ConversionException is caught here; it is logged at debug level with the access
			// point and device ids, and any other exception propagates.
			logger.debug("AP {}: link configuration of device {} not sent: {}", accessPoint.getID(), device.getID(), e.getMessage());
			sendNak();
		}
	}

	/**
	 * The NAK carries the access point id, callerId and requestId so the caller can match it to
	 * its request.
	 */
	private void sendNak() {
		vertx.eventBus().publish("backend.notification.hmip",
				new AccessPointNotificationDTO(accessPoint.getID(), callerId, requestId, BackendNotificationType.RESPONSE_NAK).toJson());
	}
}
