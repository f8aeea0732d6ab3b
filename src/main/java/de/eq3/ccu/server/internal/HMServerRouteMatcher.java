package de.eq3.ccu.server.internal;

import io.vertx.core.Vertx;

public class HMServerRouteMatcher  {

	public HMServerRouteMatcher(Vertx vertx) {
	}
}
