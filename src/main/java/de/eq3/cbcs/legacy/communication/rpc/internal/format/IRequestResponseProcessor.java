/*
 * Declares both ends of a server call: the input stream is parsed into an RpcRequest,
 * AnnotationAwareRpcHandler.execute turns that into an RpcResponse, and the response is then
 * serialized to the output stream.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.format;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads method calls and writes their answers in one wire format (server side).
 */
public interface IRequestResponseProcessor {

	/**
	 * A call that cannot be read is reported as RpcException, not IOException.
	 */
	RpcRequest parseRequest(AnnotationAwareRpcHandler handler, InputStream in, String encoding) throws RpcException;

	/**
	 * Write failures surface as IOException.
	 */
	void serializeResponse(RpcResponse response, OutputStream out, String encoding) throws IOException;
}
