package de.eq3.cbcs.server.core.otau.util;

import io.vertx.core.AbstractVerticle;

public class FirmwareLoaderFileSystem extends AbstractVerticle {


}
