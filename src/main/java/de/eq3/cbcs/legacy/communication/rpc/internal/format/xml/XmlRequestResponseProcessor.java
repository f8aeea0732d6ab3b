package de.eq3.cbcs.legacy.communication.rpc.internal.format.xml;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.IRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlRequestResponseProcessor implements IRequestResponseProcessor {

	public XmlRequestResponseProcessor(IFieldAccess fieldAccess) {
	}

	public RpcRequest parseRequest(AnnotationAwareRpcHandler handler, InputStream in, String encoding) throws RpcException {
		return null;
	}

	public void serializeResponse(RpcResponse response, OutputStream out, String encoding) throws IOException {
	}
}
