package de.eq3.cbcs.vertx.management;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Deploys the staged verticles: one whose class carries {@link WaitForCondition} once that {@link Condition} holds,
 * the others at once. Each deployment is recorded in the LocalMap {@value #MAP} (class name -> System.nanoTime()
 * when it began).
 */
public class VertxManager {

	public static final String MAP = "vertx.deployments";

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(VertxManager.class);

	private final Vertx vertx;
	/** Staged verticles not deployed yet: class name -> options. */
	private final Map<String, DeploymentOptions> staged = new LinkedHashMap<>();
	private int inFlight;
	private VertxDeploymentException failure;

	public VertxManager(Vertx vertx) {
		this.vertx = vertx;
		vertx.eventBus().consumer(Condition.ADDRESS, message -> deployReady());
	}

	/** Stages a verticle class; config is what its config() returns. */
	public synchronized void stage(String className, boolean worker, JsonObject config) {
		staged.put(className, new DeploymentOptions().setWorker(worker).setConfig(config));
	}

	/**
	 * Deploys what can be deployed and waits until no deployment is in flight; verticles whose condition nobody
	 * fulfilled stay staged (and deploy when it is fulfilled later).
	 */
	public void performDeployments() throws VertxDeploymentException {
		synchronized (this) {
			deployReady();
			try {
				while (inFlight > 0 && failure == null) {
					wait();
				}
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new VertxDeploymentException("Interrupted while deploying", e);
			}
			if (failure != null) {
				throw failure;
			}
			for (final String className : staged.keySet()) {
				logger.warn("{} still waits for condition {}", className, waitFor(className));
			}
		}
	}

	private synchronized void deployReady() {
		for (final Iterator<Map.Entry<String, DeploymentOptions>> it = staged.entrySet().iterator(); failure == null && it.hasNext();) {
			final Map.Entry<String, DeploymentOptions> entry = it.next();
			final String className = entry.getKey();
			final String condition = waitFor(className);
			if (condition != null && !Condition.holds(vertx, condition)) {
				continue;
			}
			it.remove();
			inFlight++;
			vertx.sharedData().<String, Long> getLocalMap(MAP).put(className, System.nanoTime());
			logger.info("Deploying {}", className);
			vertx.deployVerticle(className, entry.getValue(), result -> {
				synchronized (this) {
					if (result.failed()) {
						failure = new VertxDeploymentException("Deployment of " + className + " failed", result.cause());
					}
					deployReady();
					inFlight--;
					notifyAll();
				}
			});
		}
	}

	private static String waitFor(String className) {
		try {
			final WaitForCondition condition = Class.forName(className).getAnnotation(WaitForCondition.class);
			return condition == null ? null : condition.value();
		} catch (final ClassNotFoundException e) {
			return null; // the deployment reports it
		}
	}
}
