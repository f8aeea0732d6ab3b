package de.eq3.cbcs.vertx.contract;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * On a verticle class: the VertxManager deploys it only once the named condition holds.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface WaitForCondition {

	String value();
}
