package de.eq3.cbcs.vertx.contract;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * On a verticle class or its start() method: the condition that holds once the verticle calls
 * {@link Condition#fulfilled(io.vertx.core.AbstractVerticle)}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EnsuresCondition {

	String value();
}
