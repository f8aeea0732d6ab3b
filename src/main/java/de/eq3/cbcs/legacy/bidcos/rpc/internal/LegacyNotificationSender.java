package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import io.vertx.core.AbstractVerticle;

public class LegacyNotificationSender extends AbstractVerticle {

}
