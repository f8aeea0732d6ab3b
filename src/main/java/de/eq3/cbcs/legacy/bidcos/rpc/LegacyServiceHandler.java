package de.eq3.cbcs.legacy.bidcos.rpc;

import io.vertx.core.Vertx;

public class LegacyServiceHandler  {

	public LegacyServiceHandler(Vertx vertx) {
	}
}
