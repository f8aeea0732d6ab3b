package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.Shareable;
import java.util.concurrent.LinkedBlockingQueue;

public class ShareableResponseQueue extends LinkedBlockingQueue<JsonObject> implements Shareable {


}
