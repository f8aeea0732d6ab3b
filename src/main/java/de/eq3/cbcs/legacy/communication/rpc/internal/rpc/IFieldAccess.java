package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import java.util.Map;

/**
 * Reads the XML-RPC struct members of a bean.
 */
public interface IFieldAccess {

	/**
	 * @return member name to value, in declaration order, without members whose value is null
	 */
	Map<String, Object> getFields(Object bean);
}
