/*
 * Turns any bean into a map of its RpcField member names to its non-null field values. The field
 * list of each class is built once by rpcFields and kept in a concurrent cache, which lets
 * getFields run from several threads.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the fields annotated with {@link RpcField} (also those of superclasses); the fields of each class are looked
 * up once.
 */
public class CachedAnnotationAwareReflectiveAccess implements IFieldAccess {

	/**
	 * computeIfAbsent fills the list for each class on its first use.
	 */
	private final Map<Class<?>, List<Field>> fieldsByClass = new ConcurrentHashMap<>();

	@Override
	public Map<String, Object> getFields(Object bean) {
		Map<String, Object> members = new LinkedHashMap<>();
		// The class's own fields come first, then those of its superclasses, and the LinkedHashMap
		// keeps that order.
		for (Field field : fieldsByClass.computeIfAbsent(bean.getClass(), CachedAnnotationAwareReflectiveAccess::rpcFields)) {
			try {
				Object value = field.get(bean);
				if (value != null) {
					// When a subclass field and a superclass field share a name, the superclass
					// value, read later, replaces the subclass value while keeping the subclass's
					// position.
					members.put(field.getAnnotation(RpcField.class).value(), value);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return members;
	}

	private static List<Field> rpcFields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(RpcField.class)) {
					// This makes private fields readable by field.get.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
