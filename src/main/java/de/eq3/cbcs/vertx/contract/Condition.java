package de.eq3.cbcs.vertx.contract;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.Vertx;

import java.lang.reflect.Method;

/**
 * The conditions that hold in a Vert.x instance: kept in its LocalMap {@value #MAP} (condition -> System.nanoTime()
 * when it was fulfilled) and announced on the event bus at {@value #ADDRESS} (body: the condition).
 */
public class Condition {

	public static final String MAP = "vertx.conditions";
	public static final String ADDRESS = "vertx.condition.fulfilled";

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(Condition.class);

	/**
	 * Marks every condition named by {@link EnsuresCondition} on the verticle's class or its start() methods
	 * (superclasses included).
	 */
	public static void fulfilled(AbstractVerticle verticle) {
		for (Class<?> c = verticle.getClass(); c != null; c = c.getSuperclass()) {
			fulfilled(verticle.getVertx(), c.getAnnotation(EnsuresCondition.class));
			for (final Method method : c.getDeclaredMethods()) {
				if (method.getName().equals("start")) {
					fulfilled(verticle.getVertx(), method.getAnnotation(EnsuresCondition.class));
				}
			}
		}
	}

	/** Whether the condition holds in the Vert.x instance. */
	public static boolean holds(Vertx vertx, String condition) {
		return vertx.sharedData().getLocalMap(MAP).get(condition) != null;
	}

	private static void fulfilled(Vertx vertx, EnsuresCondition condition) {
		if (condition != null && vertx.sharedData().<String, Long> getLocalMap(MAP).putIfAbsent(condition.value(), System.nanoTime()) == null) {
			logger.info("Condition {} fulfilled", condition.value());
			vertx.eventBus().publish(ADDRESS, condition.value());
		}
	}
}
