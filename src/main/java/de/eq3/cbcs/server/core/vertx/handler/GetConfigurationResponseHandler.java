package de.eq3.cbcs.server.core.vertx.handler;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

public class GetConfigurationResponseHandler implements Handler<AsyncResult<Message<JsonObject>>> {

	public GetConfigurationResponseHandler(Vertx vertx, String accessPointId, String deviceId, int channelIndex, String callerId, int requestId) {
	}

	public void handle(AsyncResult<Message<JsonObject>> event) {
	}
}
