package de.eq3.cbcs.server.core.vertx;

import io.vertx.core.AbstractVerticle;

/**
 * Named in CoreVerticleIdentifier only: no job uses it, so it does nothing and is not staged.
 */
public class CyclicSmokeDetectorAwakening extends AbstractVerticle {
}
