package de.eq3.cbcs.server.core.vertx;

import io.vertx.core.AbstractVerticle;

public class PersistenceWorker extends AbstractVerticle {

}
