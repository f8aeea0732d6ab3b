package de.eq3.cbcs.vertx.management;

public class VertxDeploymentException extends Exception {

	private static final long serialVersionUID = 1L;

}
