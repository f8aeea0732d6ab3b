package de.eq3.cbcs.server.core.live_otau;

import io.vertx.core.AbstractVerticle;

public class DeviceLiveUpdateSubsystem extends AbstractVerticle {


}
