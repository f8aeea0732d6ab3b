package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.communication.rpc.util.IOHelper;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Registers the clients that call init(url, interfaceId) (message on "legacy.interface.registration" with "url" and
 * "interfaceId"; an empty id unregisters the url). The clients are kept in the LocalMap "legacy.clients" and in the
 * handlers file (properties: interfaceId=url), which is read again at start. A new client is asked listDevices and
 * then gets deleteDevices/newDevices for the difference.
 */
public class InterfaceInitializer implements Handler<Message<JsonObject>> {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(InterfaceInitializer.class);

	private final LocalMap<String, LegacyBackendClient> clients;
	private final Map<String, List<String>> deviceAddresses;
	private final String handlerFile;
	private final Vertx vertx;

	/**
	 * @param encoding not needed: the clients are called in UTF-8
	 */
	public InterfaceInitializer(LocalMap<String, LegacyBackendClient> clients, Map<String, List<String>> deviceAddresses, String encoding, String handlerFile, Vertx vertx) {
		this.clients = clients;
		this.deviceAddresses = deviceAddresses;
		this.handlerFile = handlerFile;
		this.vertx = vertx;
		Properties saved = IOHelper.loadProperties(handlerFile);
		for (String interfaceId : saved.stringPropertyNames()) {
			clients.put(interfaceId, new LegacyBackendClient(saved.getProperty(interfaceId), interfaceId));
		}
	}

	public void saveClients() {
		Properties saved = new Properties();
		for (String interfaceId : clients.keySet()) {
			saved.setProperty(interfaceId, clients.get(interfaceId).getHttpURL());
		}
		IOHelper.storeProperties(handlerFile, saved);
	}

	@Override
	public void handle(Message<JsonObject> message) {
		String url = message.body().getString("url");
		String interfaceId = message.body().getString("interfaceId", "");
		for (String id : clients.keySet()) {
			if (clients.get(id).getHttpURL().equals(url)) {
				clients.remove(id);
			}
		}
		if (interfaceId.isEmpty()) {
			logger.info("Client {} unregistered", url);
			saveClients();
			return;
		}
		LegacyBackendClient client = new LegacyBackendClient(url, interfaceId);
		clients.put(interfaceId, client);
		saveClients();
		logger.info("Client {} registered as {}", url, interfaceId);
		vertx.<Map<String, List<String>>>executeBlocking(promise -> {
			try {
				Map<String, List<String>> addresses = new HashMap<>();
				DeviceUtil.synchronizedBackendDevices(client, interfaceId, addresses, vertx);
				promise.complete(addresses);
			} catch (Exception e) {
				promise.fail(e);
			}
		}, false, result -> {
			if (result.succeeded()) {
				deviceAddresses.putAll(result.result());
			} else {
				logger.warn("Can not synchronize the devices of {}: {}", url, result.cause().toString());
			}
		});
	}
}
