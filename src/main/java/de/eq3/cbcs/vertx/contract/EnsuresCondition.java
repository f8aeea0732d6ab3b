package de.eq3.cbcs.vertx.contract;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EnsuresCondition {

	String value();
}
