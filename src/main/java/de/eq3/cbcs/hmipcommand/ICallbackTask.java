package de.eq3.cbcs.hmipcommand;

import io.vertx.core.Vertx;

/**
 * A task that sends nothing: when its transaction reaches it, the writer runs it and goes on (e.g. to store and report
 * what the tasks before it achieved).
 */
public interface ICallbackTask {

	void execute(Vertx vertx);
}
