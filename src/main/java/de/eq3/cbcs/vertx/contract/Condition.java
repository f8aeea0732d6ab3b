package de.eq3.cbcs.vertx.contract;

import io.vertx.core.AbstractVerticle;

public class Condition  {

	public static void fulfilled(AbstractVerticle verticle) {
	}
}
