/*
 * Shared plumbing for the subcommand handlers, which keep no state beyond the Vertx instance given
 * to the constructor. Notifications are published to every listener, while persistence and
 * transaction messages are sent to one consumer.
 */
package de.eq3.cbcs.server.core.vertx.backendhandler;

import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

/**
 * Base of the handlers of backend commands: answers on backend.notification.hmip, persistence commands on
 * persistence.hmip, transactions started on rf.out.hmip.
 */
public abstract class AbstractSubcommandHandler {

	/**
	 * The logger is named after the base class, so all subclasses log under that one name.
	 */
	protected static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(AbstractSubcommandHandler.class);

	protected Vertx vertx;

	public AbstractSubcommandHandler(Vertx vertx) {
		this.vertx = vertx;
	}

	protected void sendBackendResponseObject(JsonObject response) {
		// Because this is a publish, the event logger, the cleanup subsystem and every other
		// consumer of the address see the response.
		vertx.eventBus().publish("backend.notification.hmip", response);
	}

	protected JsonObject createBackendNotificationMessage(String accessPointId, String callerId, int requestId, BackendNotificationType type) {
		return new AccessPointNotificationDTO(accessPointId, callerId, requestId, type).toJson();
	}

	/**
	 * There is no reply handler, so the persistence worker's success reply is discarded.
	 */
	protected void sendPersistenceCommandObject(JsonObject command) {
		vertx.eventBus().send("persistence.hmip", command);
	}

	protected void sendPersistenceCommandObject(JsonObject command, Handler<AsyncResult<Message<JsonObject>>> replyHandler) {
		// The handler receives the persistence worker's {"success": ...} reply, or a failure if no
		// reply arrives.
		vertx.eventBus().send("persistence.hmip", command, replyHandler);
	}

	/**
	 * Wakes the writer of the access point.
	 */
	protected void startTransaction(ShareableHMIPAccessPoint accessPoint) {
		// Only the access point id travels in the message.
		vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
	}
}
