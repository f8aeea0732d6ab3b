package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Promise;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.json.JsonObject;

/**
 * The XML-RPC front of the legacy API: an HTTP server on 127.0.0.1:`Legacy.Port` that hands each POST body to
 * "legacy.api" ({"legacy.api.data": bytes}) and answers with the reply's bytes as text/xml (400 when the body is no
 * XML-RPC call, 503 when no answer came in time).
 */
public class LegacyAPIHttpServer extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(LegacyAPIHttpServer.class);

	/**
	 * Longer than the slowest legacy call waits for the devices (LegacyServiceHandler).
	 */
	private static final long SEND_TIMEOUT_MS = 200_000;

	@Override
	public void start(Promise<Void> startPromise) {
		int port = ServiceProperties.getInt("Legacy.Port", 2010);
		DeliveryOptions options = new DeliveryOptions().setSendTimeout(SEND_TIMEOUT_MS);
		vertx.createHttpServer().requestHandler(request -> request.bodyHandler(body -> {
			JsonObject call = new JsonObject().put("legacy.api.data", body.getBytes());
			vertx.eventBus().<JsonObject>send("legacy.api", call, options, reply -> {
				if (reply.failed()) {
					logger.warn("No answer to a legacy call: {}", reply.cause().toString());
					request.response().setStatusCode(503).end();
				} else if (!reply.result().body().containsKey("legacy.api.data")) {
					request.response().setStatusCode(400).end();
				} else {
					request.response().putHeader("Content-Type", "text/xml").end(
							Buffer.buffer(reply.result().body().getBinary("legacy.api.data")));
				}
			});
		})).listen(port, "127.0.0.1", result -> {
			if (result.succeeded()) {
				logger.info("Legacy XML-RPC API listening on port {}", port);
				startPromise.complete();
			} else {
				startPromise.fail(result.cause());
			}
		});
	}
}
