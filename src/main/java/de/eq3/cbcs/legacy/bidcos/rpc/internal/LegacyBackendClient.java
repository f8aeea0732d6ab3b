/*
 * call writes the method and parameters as an XML-RPC request to the client's URL over a fresh
 * POST connection and parses the reply. It turns a fault reply into RpcRemoteException. The
 * IBackendApi methods go through invoke, which wraps transport and parse failures into an
 * unchecked RpcRemoteException with code -1. The retry counter is the only mutable state; it is
 * atomic because the object is Shareable and so can be held in a Vert.x LocalMap.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.bidcos.rpc.IBackendApi;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;

import io.vertx.core.shareddata.Shareable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An XML-RPC client registered with init(url, interfaceId) (or a BidCoS interface the server registers with), called
 * over HTTP. Its retry count goes up with each call that fails to get an answer and back to 0 with each answer.
 */
public class LegacyBackendClient implements Shareable, IBackendApi {

	/**
	 * One serializer/parser instance is used by every client.
	 */
	private static final XmlRequestResponseProcessor xml = new XmlRequestResponseProcessor(new CachedAnnotationAwareReflectiveAccess());

	private final String httpUrl;
	private final String interfaceId;
	/**
	 * Read by getRetryCount; only call changes it.
	 */
	private final AtomicInteger retryCount = new AtomicInteger();

	public LegacyBackendClient(String httpUrl, String interfaceId) {
		this.httpUrl = httpUrl;
		this.interfaceId = interfaceId;
	}

	/**
	 * Calls a method of the client over XML-RPC and returns its result.
	 *
	 * @throws RpcRemoteException when the client answers with a fault
	 */
	public Object call(String methodName, Object... params) throws IOException, RpcException {
		RpcResponse response;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
			// A client that cannot be reached within 5 s, or that takes more than 30 s to answer,
			// ends in an IOException, which counts as a failed try.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml");
			try (OutputStream out = connection.getOutputStream()) {
				xml.serializeRequest(new RpcRequest(methodName, params), out, "UTF-8");
			}
			try (InputStream in = connection.getInputStream()) {
				response = xml.parseResponse(in, null);
			}
		} catch (IOException | RpcException e) {
			// Both a transport error and an unparsable reply raise the count and are rethrown
			// unchanged.
			retryCount.incrementAndGet();
			throw e;
		}
		// The count resets as soon as a reply is parsed, even a fault reply, because a fault still
		// shows that the client answered.
		retryCount.set(0);
		// The fault string serves as both the message text and the fault text of the exception,
		// with the client's own fault code.
		if (response.isFault()) {
			throw new RpcRemoteException(methodName + ": " + response.getFaultString(), response.getFaultString(), response.getFaultCode());
		}
		return response.getResult();
	}

	public String getHttpURL() {
		return httpUrl;
	}

	public int getRetryCount() {
		return retryCount.get();
	}

	/**
	 * @return the devices the client knows (only ADDRESS and VERSION are read)
	 */
	@Override
	public DeviceDescription[] listDevices(String interfaceId) {
		Object result = invoke("listDevices", interfaceId);
		// A result that is not an array, such as null, is read as an empty device list rather than
		// failing.
		Object[] structs = result instanceof Object[] ? (Object[]) result : new Object[0];
		DeviceDescription[] descriptions = new DeviceDescription[structs.length];
		for (int i = 0; i < structs.length; i++) {
			RpcStruct struct = (RpcStruct) structs[i];
			descriptions[i] = new DeviceDescription();
			descriptions[i].setAddress((String) struct.get("ADDRESS"));
			// A missing or non-numeric VERSION leaves the description's version at its default.
			if (struct.get("VERSION") instanceof Number) {
				descriptions[i].setVersion(((Number) struct.get("VERSION")).intValue());
			}
		}
		return descriptions;
	}

	@Override
	public void deleteDevices(String interfaceId, String[] addresses) {
		invoke("deleteDevices", interfaceId, addresses);
	}

	@Override
	public void newDevices(String interfaceId, DeviceDescription[] descriptions) {
		invoke("newDevices", interfaceId, descriptions);
	}

	private Object invoke(String methodName, Object... params) {
		try {
			return call(methodName, params);
		} catch (IOException | RpcException e) {
			// Code -1 is the general error. String.valueOf turns a null message into the text
			// "null", so the exception always has a fault string.
			throw new RpcRemoteException(methodName + " failed at " + interfaceId + " (" + httpUrl + "): " + e.getMessage(), String.valueOf(e.getMessage()), -1);
		}
	}
}
