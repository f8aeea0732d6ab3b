/*
 * For each command on transaction.subsystem, asks the persistence worker for the link values the
 * device holds. The answer is left to GetConfigurationResponseHandler, which receives the ids it
 * needs to address the caller. The verticle keeps no state, and each message is handled on its
 * own.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceLinkCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.ts.TransactionSubsystemDynamicLinkCommandDTO;
import de.eq3.cbcs.server.core.vertx.handler.GetConfigurationResponseHandler;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.json.JsonObject;

/**
 * Commands on transaction.subsystem (all DYNAMIC_TRANSACTION_COMMAND_START_LINKCONFIG): answers the caller with the
 * link's configuration the device holds (RESPONSE_CONFIG_DATA, from the saved data).
 */
public class TransactionSubsystemHandler extends AbstractVerticle {

	@Override
	public void start() throws Exception {
		super.start();
		vertx.eventBus().<JsonObject> consumer("transaction.subsystem", message -> {
			TransactionSubsystemDynamicLinkCommandDTO command = new TransactionSubsystemDynamicLinkCommandDTO();
			command.init(message.body());
			// The incoming message is never replied to; only the persistence reply, with success
			// false for an unknown link, drives the answer.
			vertx.eventBus().send("persistence.hmip", new PersistenceDeviceLinkCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_LINK,
					command.getDeviceId(), command.getChannelIndex(), command.getLinkPartnerDeviceId(), command.getLinkPartnerChannelIndex())
					.toJson(), new GetConfigurationResponseHandler(vertx, command.getAccessPointId(), command.getDeviceId(),
							command.getChannelIndex(), command.getCallerId(), command.getRequestId()));
		});
	}
}
