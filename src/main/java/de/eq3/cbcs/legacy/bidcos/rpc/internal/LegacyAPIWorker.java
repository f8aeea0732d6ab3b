/*
 * A Vert.x verticle that serves legacy XML-RPC calls arriving on the "legacy.api" event-bus
 * address. start builds the XML request/response processor and the RPC handler, registers a
 * LegacyServiceHandler as a service, and then subscribes this instance as the consumer. Each
 * message then runs through handle, which parses the binary request, executes it, serializes the
 * response and replies. The text encoding comes from the Legacy.Encoding service property and
 * defaults to UTF-8.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.bidcos.rpc.LegacyServiceHandler;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.IRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;
import de.eq3.cbcs.legacy.communication.rpc.util.IOHelper;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.WaitForCondition;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

@WaitForCondition("connector.open")
public class LegacyAPIWorker extends AbstractVerticle implements Handler<Message<JsonObject>> {

	private static final IEQ3Logger log = EQ3LoggerFactory.getLogger(LegacyAPIWorker.class);

	private IRequestResponseProcessor format;
	private AnnotationAwareRpcHandler handler;
	private String encoding;

	@Override
	public void start() throws Exception {
		super.start();
		vertx.getOrCreateContext().config();
		IFieldAccess fieldAccess = new CachedAnnotationAwareReflectiveAccess();
		format = new XmlRequestResponseProcessor(fieldAccess);
		handler = new AnnotationAwareRpcHandler();
		encoding = ServiceProperties.get("Legacy.Encoding", "UTF-8");
		LegacyServiceHandler legacyHandler = new LegacyServiceHandler(vertx);
		handler.addService(legacyHandler);
		// The consumer is registered last, so no message reaches handle before format, handler and
		// encoding are set.
		vertx.eventBus().consumer("legacy.api", this);
	}

	@Override
	public void handle(Message<JsonObject> message) {
		JsonObject response = new JsonObject();
		try {
			// Request bytes are read from the "legacy.api.data" field of the JSON body, and the
			// response is written back under the same key.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(message.body().getBinary("legacy.api.data"));
			RpcRequest rpcRequest = format.parseRequest(handler, inputStream, encoding);
			RpcResponse result = handler.execute(rpcRequest);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			format.serializeResponse(result, byteArrayOutputStream, encoding);
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// serialized bytes afterwards.
			IOHelper.safeClose(byteArrayOutputStream);
			response.put("legacy.api.data", byteArrayOutputStream.toByteArray());
		} catch (RpcException | IOException e) {
			log.error("Can not handle request " + e.getMessage(), e);
		}
		// A reply is sent after success and after a caught RpcException or IOException; in the
		// caught case it is an empty JSON object with no data field.
		message.reply(response);
	}
}
