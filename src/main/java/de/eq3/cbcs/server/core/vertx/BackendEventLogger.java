/*
 * Writes each notification body on backend.notification.hmip to the debug log without replying.
 * Published notifications reach this consumer alongside the others on that address.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import io.vertx.core.AbstractVerticle;

/**
 * Logs every notification on backend.notification.hmip at debug level.
 */
public class BackendEventLogger extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(BackendEventLogger.class);

	@Override
	public void start() throws Exception {
		super.start();
		vertx.eventBus().consumer("backend.notification.hmip", message -> logger.debug("Backend notification: {}", message.body()));
	}
}
