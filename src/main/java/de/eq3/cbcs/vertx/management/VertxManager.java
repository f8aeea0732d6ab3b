package de.eq3.cbcs.vertx.management;

public class VertxManager  {

	public void performDeployments() throws VertxDeploymentException {
	}
}
