package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;
import java.util.List;
import java.util.Map;

public class InterfaceInitializer implements Handler<Message<JsonObject>> {

	public InterfaceInitializer(LocalMap<String, LegacyBackendClient> clients, Map<String, List<String>> deviceAddresses, String encoding, String handlerFile, Vertx vertx) {
	}

	public void saveClients() {
	}

	public void handle(Message<JsonObject> message) {
	}
}
