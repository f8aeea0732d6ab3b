package de.eq3.cbcs.server.core.vertx.backendhandler;

import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

public abstract class AbstractSubcommandHandler  {

	protected Vertx vertx;

	public AbstractSubcommandHandler(Vertx vertx) {
	}

	protected void sendBackendResponseObject(JsonObject response) {
	}

	protected JsonObject createBackendNotificationMessage(String accessPointId, String callerId, int requestId, BackendNotificationType type) {
		return null;
	}

	protected void sendPersistenceCommandObject(JsonObject command) {
	}

	protected void sendPersistenceCommandObject(JsonObject command, Handler<AsyncResult<Message<JsonObject>>> replyHandler) {
	}

	protected void startTransaction(ShareableHMIPAccessPoint accessPoint) {
	}
}
