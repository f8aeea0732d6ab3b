package de.eq3.cbcs.vertx.management;

import static org.junit.Assert.assertEquals;

import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.EnsuresCondition;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

public class VertxManagerTest {

	static final List<String> started = new CopyOnWriteArrayList<>();

	private final Vertx vertx = Vertx.vertx();

	@WaitForCondition("b.ready")
	public static class A extends AbstractVerticle {
		@Override
		public void start() {
			started.add("A");
		}
	}

	public static class B extends AbstractVerticle {
		@EnsuresCondition("b.ready")
		@Override
		public void start() {
			started.add("B");
			Condition.fulfilled(this);
		}
	}

	@WaitForCondition("never.ensured")
	public static class C extends AbstractVerticle {
		@Override
		public void start() {
			started.add("C");
		}
	}

	public static class Broken extends AbstractVerticle {
		@Override
		public void start() throws Exception {
			throw new Exception("broken");
		}
	}

	@After
	public void close() {
		vertx.close();
	}

	@Test(timeout = 10000)
	public void deploysAfterConditionsAndSkipsConditionsNobodyEnsures() throws Exception {
		final VertxManager manager = new VertxManager(vertx);
		manager.stage(A.class.getName(), false, new JsonObject());
		manager.stage(C.class.getName(), false, new JsonObject());
		manager.stage(B.class.getName(), true, new JsonObject());
		manager.performDeployments();
		assertEquals(Arrays.asList("B", "A"), started);
	}

	@Test(timeout = 10000, expected = VertxDeploymentException.class)
	public void failingDeploymentThrows() throws Exception {
		final VertxManager manager = new VertxManager(vertx);
		manager.stage(Broken.class.getName(), false, new JsonObject());
		manager.performDeployments();
	}
}
