/*
 * Registers an annotated Service with a fresh AnnotationAwareRpcHandler for each call, then checks
 * how a request's name and arguments select a method and how results and exceptions become
 * responses.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;

import org.junit.Test;

public class AnnotationAwareRpcHandlerTest {

	public static class Service {
		@RpcMethod
		public String getValue(String address, String key) {
			return address + "/" + key;
		}

		/**
		 * This overload is told apart from the two-argument getValue by the argument count.
		 */
		@RpcMethod
		public String getValue(String address, String key, int mode) {
			return address + "/" + key + "/" + mode;
		}

		@RpcMethod
		public int count(String[] addresses, int times) {
			return addresses.length * times;
		}

		@RpcMethod
		public void deleteDevice(String address) {
			throw new RpcRemoteException("Unknown instance", "Unknown instance", -2);
		}

		@RpcMethod
		public void fail() {
			throw new IllegalStateException("broken");
		}

		public void notCallable() {
		}
	}

	private RpcResponse call(String method, Object... params) throws Exception {
		AnnotationAwareRpcHandler handler = new AnnotationAwareRpcHandler();
		handler.addService(new Service());
		return handler.execute(new RpcRequest(method, params));
	}

	@Test
	public void callsTheMethodThatTakesTheArguments() throws Exception {
		assertEquals("A:1/STATE", call("getValue", "A:1", "STATE").getResult());
		assertEquals("A:1/STATE/1", call("getValue", "A:1", "STATE", 1).getResult());
		assertEquals(4, call("count", new Object[] {"A", "B"}, 2).getResult());
	}

	@Test
	public void argumentsThatDoNotFitGiveGeneralFault() throws Exception {
		// A String and an int match neither getValue, and an array holding an int can't fill
		// count's String array; both give the general fault -1.
		assertEquals(-1, call("getValue", "A:1", 3).getFaultCode());
		assertEquals(-1, call("count", new Object[] {1}, 1).getFaultCode());
		assertEquals(-1, call("notCallable").getFaultCode());
	}

	@Test
	public void exceptionsBecomeFaults() throws Exception {
		// An RpcRemoteException keeps its code and string; any other exception becomes -1.
		RpcResponse unknown = call("deleteDevice", "NOSUCHDEVICE");
		assertTrue(unknown.isFault());
		assertEquals(-2, unknown.getFaultCode());
		assertEquals("Unknown instance", unknown.getFaultString());
		assertEquals(-1, call("fail").getFaultCode());
	}
}
