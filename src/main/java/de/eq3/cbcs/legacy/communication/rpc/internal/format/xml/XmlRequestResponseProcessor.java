/*
 * Converts XML-RPC messages to RpcRequest and RpcResponse objects and back. Reading parses the
 * whole message into a DOM, checks the root element, and then descends recursively through
 * parseValue using the child and children helpers. Writing streams StAX events, and writeValue
 * calls itself for the members of structs and the elements of arrays. The only state is
 * fieldAccess, which turns an object that matches none of the known types into a struct.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.format.xml;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.IRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XML-RPC over the JDK's XML classes, for both sides: methodCall and methodResponse (result or fault).
 * <p>
 * Read: i4/int, i8, boolean, double, string and untyped text, base64, nil, struct (as {@link RpcStruct}), array (as
 * Object[]). Written: null as an empty value, String, Boolean, Integer/Short/Byte and Long (i4, i8 beyond the int
 * range), Float/Double, byte[] as base64, enums by name, Map/JsonObject as struct, arrays/Collection/JsonArray as
 * array, and any other object as the struct of its bean members ({@link IFieldAccess}).
 */
public class XmlRequestResponseProcessor implements IRequestResponseProcessor {

	/**
	 * Used only by writeValue, for a value that matches none of the other cases.
	 */
	private final IFieldAccess fieldAccess;

	public XmlRequestResponseProcessor(IFieldAccess fieldAccess) {
		this.fieldAccess = fieldAccess;
	}

	@Override
	public RpcRequest parseRequest(AnnotationAwareRpcHandler handler, InputStream in, String encoding) throws RpcException {
		// Each param must contain a value element, or parsing fails with "value missing"; the
		// params are read before the method name is checked.
		Element root = parse(in, encoding, "methodCall");
		List<Object> params = new ArrayList<>();
		Element paramList = child(root, "params");
		if (paramList != null) {
			for (Element param : children(paramList, "param")) {
				params.add(parseValue(child(param, "value")));
			}
		}
		Element name = child(root, "methodName");
		if (name == null) {
			throw new RpcException("methodName missing", null);
		}
		// The method name is trimmed, and the parameters keep their document order; a call without
		// a params element gives an empty array.
		return new RpcRequest(name.getTextContent().trim(), params.toArray());
	}

	/**
	 * Reads a methodResponse: its result, or its fault (faultCode, faultString).
	 */
	public RpcResponse parseResponse(InputStream in, String encoding) throws RpcException {
		Element root = parse(in, encoding, "methodResponse");
		// A fault takes precedence, so a response that holds both fault and params is read as the
		// fault.
		Element fault = child(root, "fault");
		if (fault != null) {
			Object struct = parseValue(child(fault, "value"));
			// faultCode must be numeric, while a missing faultString becomes the text "null"; for
			// example, faultCode i4 -1 with faultString "x" gives RpcResponse(-1, "x").
			if (!(struct instanceof RpcStruct) || !(((RpcStruct) struct).get("faultCode") instanceof Number)) {
				throw new RpcException("Invalid fault", null);
			}
			return new RpcResponse(((Number) ((RpcStruct) struct).get("faultCode")).intValue(),
					String.valueOf(((RpcStruct) struct).get("faultString")));
		}
		Element params = child(root, "params");
		// Only the first param is read, and a response without params or param gives a null
		// result, just as nil does.
		Element param = params == null ? null : child(params, "param");
		return new RpcResponse(param == null ? null : parseValue(child(param, "value")));
	}

	@Override
	public void serializeResponse(RpcResponse response, OutputStream out, String encoding) throws IOException {
		try {
			XMLStreamWriter w = start(out, encoding, "methodResponse");
			if (response.isFault()) {
				// A LinkedHashMap keeps faultCode ahead of faultString in the written struct.
				Map<String, Object> fault = new LinkedHashMap<>();
				fault.put("faultCode", response.getFaultCode());
				fault.put("faultString", response.getFaultString());
				w.writeStartElement("fault");
				writeValue(w, fault);
			} else {
				w.writeStartElement("params");
				w.writeStartElement("param");
				writeValue(w, response.getResult());
			}
			// writeEndDocument closes every element still open (fault, params, param and
			// methodResponse), which is why those elements get no writeEndElement here.
			w.writeEndDocument();
			// Closing the StAX writer leaves the underlying OutputStream open for the caller.
			w.close();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes a methodCall.
	 */
	public void serializeRequest(RpcRequest request, OutputStream out, String encoding) throws IOException {
		try {
			XMLStreamWriter w = start(out, encoding, "methodCall");
			w.writeStartElement("methodName");
			w.writeCharacters(request.getMethodName());
			w.writeEndElement();
			w.writeStartElement("params");
			for (Object param : request.getParams()) {
				w.writeStartElement("param");
				writeValue(w, param);
				w.writeEndElement();
			}
			w.writeEndDocument();
			w.close();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	private static XMLStreamWriter start(OutputStream out, String encoding, String root) throws XMLStreamException {
		// The same encoding goes to both the writer and the XML declaration, so the declared
		// encoding matches the bytes written.
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, encoding);
		w.writeStartDocument(encoding, "1.0");
		w.writeStartElement(root);
		return w;
	}

	private void writeValue(XMLStreamWriter w, Object v) throws XMLStreamException {
		w.writeStartElement("value");
		// An Enum is written as a string through its toString.
		if (v instanceof String || v instanceof Enum) {
			writeElement(w, "string", v.toString());
		} else if (v instanceof Boolean) {
			writeElement(w, "boolean", (Boolean) v ? "1" : "0");
		} else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			writeElement(w, "i4", v.toString());
		} else if (v instanceof Long) {
			long l = (Long) v;
			// A Long is narrowed when it fits: 5L is written as i4 "5", and 3000000000L as i8.
			writeElement(w, l == (int) l ? "i4" : "i8", v.toString());
		} else if (v instanceof Float || v instanceof Double) {
			// Going through BigDecimal avoids exponent notation: 1.0E10 is written as
			// "10000000000".
			writeElement(w, "double", new BigDecimal(v.toString()).toPlainString());
		} else if (v instanceof byte[]) {
			writeElement(w, "base64", Base64.getEncoder().encodeToString((byte[]) v));
		} else if (v instanceof Map || v instanceof JsonObject) {
			// Maps are matched before the bean fallback, so a bean that implements Map is written
			// as its entries.
			writeStruct(w, v instanceof Map ? (Map<?, ?>) v : ((JsonObject) v).getMap());
		} else if (v instanceof Collection || v instanceof JsonArray || (v != null && v.getClass().isArray())) {
			w.writeStartElement("array");
			w.writeStartElement("data");
			// Collections and JsonArrays are turned into arrays that Array.get can index, and the
			// same loop handles primitive arrays such as int[] by boxing each element; byte[]
			// never reaches this branch because it is matched earlier as base64.
			Object array = v instanceof Collection ? ((Collection<?>) v).toArray()
					: v instanceof JsonArray ? ((JsonArray) v).getList().toArray() : v;
			for (int i = 0; i < Array.getLength(array); i++) {
				writeValue(w, Array.get(array, i));
			}
			w.writeEndElement();
			w.writeEndElement();
		} else if (v != null) {
			writeStruct(w, fieldAccess.getFields(v));
		}
		w.writeEndElement();
	}

	private void writeStruct(XMLStreamWriter w, Map<?, ?> members) throws XMLStreamException {
		w.writeStartElement("struct");
		for (Map.Entry<?, ?> member : members.entrySet()) {
			w.writeStartElement("member");
			// Keys go through String.valueOf, and members are written in the map's iteration
			// order.
			writeElement(w, "name", String.valueOf(member.getKey()));
			writeValue(w, member.getValue());
			w.writeEndElement();
		}
		w.writeEndElement();
	}

	private static void writeElement(XMLStreamWriter w, String name, String text) throws XMLStreamException {
		w.writeStartElement(name);
		w.writeCharacters(text);
		w.writeEndElement();
	}

	private static Element parse(InputStream in, String encoding, String rootName) throws RpcException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A message that contains a DOCTYPE declaration fails to parse and ends up as an
			// RpcException like any other parse error.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			InputSource source = new InputSource(in);
			source.setEncoding(encoding);
			root = factory.newDocumentBuilder().parse(source).getDocumentElement();
		} catch (Exception e) {
			throw new RpcException("Invalid XML-RPC message: " + e.getMessage(), e);
		}
		// The root element must be the one expected, so a methodResponse given to parseRequest is
		// rejected.
		if (!rootName.equals(root.getTagName())) {
			throw new RpcException("Expected " + rootName + " but got " + root.getTagName(), null);
		}
		return root;
	}

	private static Object parseValue(Element value) throws RpcException {
		if (value == null) {
			throw new RpcException("value missing", null);
		}
		// A value without a child element is untyped, and its text is returned as a String;
		// otherwise only the first child element is read.
		Element typed = child(value, null);
		if (typed == null) {
			return value.getTextContent();
		}
		String text = typed.getTextContent();
		try {
			switch (typed.getTagName()) {
				case "i4" :
				case "int" :
					// Parse errors throw NumberFormatException, which the catch below turns into
					// an RpcException; for example, <i4>abc</i4> gives "Invalid i4: abc".
					return Integer.valueOf(text.trim());
				case "i8" :
					return Long.valueOf(text.trim());
				case "boolean" :
					// Any text other than 1 or true, such as "yes", reads as false.
					return "1".equals(text.trim()) || "true".equals(text.trim());
				case "double" :
					return Double.valueOf(text.trim());
				case "string" :
					// String text is not trimmed, unlike the numeric types.
					return text;
				case "base64" :
					// The MIME decoder accepts line breaks inside the base64 text.
					return Base64.getMimeDecoder().decode(text);
				case "nil" :
					return null;
				case "struct" :
					RpcStruct struct = new RpcStruct();
					for (Element member : children(typed, "member")) {
						Element name = child(member, "name");
						// A member without a name gets the key "", and when a name appears twice
						// the later value replaces the earlier one.
						struct.put(name == null ? "" : name.getTextContent(), parseValue(child(member, "value")));
					}
					return struct;
				case "array" :
					List<Object> values = new ArrayList<>();
					Element data = child(typed, "data");
					// An array without a data element reads as an empty Object[].
					for (Element element : data == null ? new ArrayList<Element>() : children(data, "value")) {
						values.add(parseValue(element));
					}
					return values.toArray();
				default :
					throw new RpcException("Unsupported type " + typed.getTagName(), null);
			}
		} catch (IllegalArgumentException e) {
			throw new RpcException("Invalid " + typed.getTagName() + ": " + text, e);
		}
	}

	/**
	 * @return the first child element of that name (of any name for null), or null
	 */
	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * Only direct element children count; text and comment nodes are skipped.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
				children.add((Element) n);
			}
		}
		return children;
	}
}
