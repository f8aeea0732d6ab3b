package de.eq3.cbcs.server.core.vertx;

import io.vertx.core.AbstractVerticle;

/**
 * Named in CoreVerticleIdentifier only: nothing stages it, so it does nothing.
 */
public class CyclicSmokeDetectorAwakening extends AbstractVerticle {
}
