/*
 * Tests XmlRequestResponseProcessor by serializing requests and responses into a byte buffer and
 * parsing them back, so each assertion covers both writer and parser. Two tests parse hand-written
 * XML instead.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.format.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XmlRequestResponseProcessorTest {

	private final XmlRequestResponseProcessor xml = new XmlRequestResponseProcessor(new CachedAnnotationAwareReflectiveAccess());

	private RpcRequest roundTrip(RpcRequest request) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		xml.serializeRequest(request, out, "UTF-8");
		return xml.parseRequest(null, new ByteArrayInputStream(out.toByteArray()), "UTF-8");
	}

	private RpcResponse roundTrip(RpcResponse response) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		xml.serializeResponse(response, out, "UTF-8");
		return xml.parseResponse(new ByteArrayInputStream(out.toByteArray()), null);
	}

	@Test
	public void everyTypeSurvivesACall() throws Exception {
		RpcStruct struct = new RpcStruct();
		struct.put("LIST", new Object[] {1, "ä<&>"});
		// One parameter of each kind the writer handles; the round trip changes some Java types,
		// as the asserts below show.
		RpcRequest parsed = roundTrip(new RpcRequest("putParamset", 7, true, 22.5, 0.1f, 5_000_000_000L, 12L, "x",
				new byte[] {1, 2, 3}, struct, null));

		assertEquals("putParamset", parsed.getMethodName());
		Object[] p = parsed.getParams();
		assertEquals(7, p[0]);
		assertEquals(true, p[1]);
		assertEquals(22.5, p[2]);
		// The float comes back as the double 0.1, not as 0.1f widened, which would be
		// 0.10000000149011612.
		assertEquals(0.1, p[3]);
		// 5_000_000_000 exceeds an int and stays a long, while 12L fits and comes back as the
		// Integer 12.
		assertEquals(5_000_000_000L, p[4]);
		assertEquals(12, p[5]);
		assertEquals("x", p[6]);
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) p[7]);
		// Umlaut and markup characters in a nested array survive escaping and the UTF-8 encoding.
		assertArrayEquals(new Object[] {1, "ä<&>"}, (Object[]) ((RpcStruct) p[8]).get("LIST"));
		// The null parameter comes back as an empty string.
		assertEquals("", p[9]);
	}

	@Test
	public void beanIsWrittenAsStructOfItsSetMembers() throws Exception {
		DeviceDescription device = new DeviceDescription();
		device.setAddress("3014F711A0001F5A4990A1C3");
		device.setChildren(new String[] {"3014F711A0001F5A4990A1C3:0"});
		device.setVersion(3);

		// The bean sits in an array inside the response, so the struct is taken from that array's
		// first element.
		RpcStruct struct = (RpcStruct) ((Object[]) roundTrip(new RpcResponse(new Object[] {device})).getResult())[0];

		assertEquals("3014F711A0001F5A4990A1C3", struct.get("ADDRESS"));
		assertArrayEquals(new Object[] {"3014F711A0001F5A4990A1C3:0"}, (Object[]) struct.get("CHILDREN"));
		assertEquals(3, struct.get("VERSION"));
		// Only the three members set above are written; members that were never set add no
		// entries.
		assertEquals(3, struct.size());
	}

	@Test
	public void faultKeepsCodeAndString() throws Exception {
		RpcResponse fault = roundTrip(new RpcResponse(-2, "Unknown instance"));

		assertTrue(fault.isFault());
		assertEquals(-2, fault.getFaultCode());
		assertEquals("Unknown instance", fault.getFaultString());
		assertFalse(roundTrip(new RpcResponse("ok")).isFault());
	}

	@Test
	public void readsUntypedAndIntValues() throws Exception {
		// A value without a type element is read as a string, as XML-RPC defines; the second value
		// is an explicit int.
		String call = "<?xml version=\"1.0\"?><methodCall><methodName>getValue</methodName><params>"
				+ "<param><value>ABC:1</value></param><param><value><int>-5</int></value></param></params></methodCall>";

		RpcRequest request = xml.parseRequest(null, new ByteArrayInputStream(call.getBytes(StandardCharsets.UTF_8)), "UTF-8");

		assertArrayEquals(new Object[] {"ABC:1", -5}, request.getParams());
	}

	@Test(expected = RpcException.class)
	public void refusesWhatIsNoMethodCall() throws Exception {
		// A methodResponse root is not a call and must raise RpcException.
		xml.parseRequest(null, new ByteArrayInputStream("<methodResponse/>".getBytes(StandardCharsets.UTF_8)), "UTF-8");
	}
}
