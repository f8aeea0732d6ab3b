package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

public class SendLinkPendingConfigurationResponseHandler implements Handler<AsyncResult<Message<JsonObject>>> {

	public SendLinkPendingConfigurationResponseHandler(Vertx vertx, IDevice device, LinkPartner linkPartner, int channelIndex, ShareableHMIPAccessPoint accessPoint, String callerId, int requestId) {
	}

	public void handle(AsyncResult<Message<JsonObject>> event) {
	}
}
