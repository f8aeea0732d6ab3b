package de.eq3.cbcs.lib.communicationadapter;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;

/**
 * The server's interface to the radio module of an access point. The module answers every call that carries a
 * transaction id asynchronously on the event bus at {@link #MODULE_ANSWER_ADDRESS}: {"accesspoint.id", "transaction.id",
 * "status": ACK (done; for a frame: sent), NO_ANSWER (the addressed device did not answer the frame) or NAK (refused),
 * "accesspoint.dutycycle": the module's duty cycle in percent}. Inclusion data it computes go to
 * {@link #INCLUSION_DATA_ADDRESS}; frames it receives go to rf.in.hmip (IncomingFrameDTO).
 */
public interface ICommunicationAdapter {

	/**
	 * All access points answer here; the writer matches an answer to its task by transaction.id
	 * only.
	 */
	String MODULE_ANSWER_ADDRESS = "rf.module.hmip";

	/** {"accesspoint.id", "joining.device.sgtin", "keyserver.nonce", "onetime.key", "onetime.key.mic",
	 * "joining.device.encrypted.network.key", "network.key.mic"} (binary) */
	String INCLUSION_DATA_ADDRESS = "keyserver.module.hmip";

	/**
	 * Opens the module of the access point.
	 */
	void open(Vertx vertx, Handler<AsyncResult<Void>> done);

	/**
	 * Sends a frame (raw data), preceded by a wake-up burst for burst listeners.
	 */
	void sendFrame(byte[] data, BurstMode burstMode, String accessPointId, int transactionId);

	/**
	 * Called from the writer's stop.
	 */
	void close();
}
