package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import io.vertx.core.AbstractVerticle;

public class BlindLevelCorrectionHandler extends AbstractVerticle {

}
