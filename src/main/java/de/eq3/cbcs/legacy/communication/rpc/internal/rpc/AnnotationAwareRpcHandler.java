package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls the {@link RpcMethod} methods of the registered services by name. Among methods of the same name the first one
 * whose parameters take the call's arguments is called (int from any number, String[] from an array of strings, any
 * other type from an instance of it, Object also from nil). An {@link RpcRemoteException} becomes a fault with its
 * code, any other exception the general fault -1.
 */
public class AnnotationAwareRpcHandler {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(AnnotationAwareRpcHandler.class);

	private final Map<String, List<Method>> methods = new HashMap<>();
	private final Map<Method, Object> services = new HashMap<>();

	public void addService(Object service) {
		for (Method method : service.getClass().getMethods()) {
			if (method.isAnnotationPresent(RpcMethod.class)) {
				methods.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(method);
				services.put(method, service);
			}
		}
	}

	public RpcResponse execute(RpcRequest request) throws RpcException {
		Object[] params = request.getParams();
		for (Method method : methods.getOrDefault(request.getMethodName(), Collections.emptyList())) {
			Object[] args = convert(method.getParameterTypes(), params);
			if (args == null) {
				continue;
			}
			try {
				return new RpcResponse(method.invoke(services.get(method), args));
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RpcRemoteException) {
					RpcRemoteException fault = (RpcRemoteException) cause;
					return new RpcResponse(fault.getFaultCode(), fault.getFaultString());
				}
				logger.debug("{} failed", request.getMethodName(), cause);
				return new RpcResponse(-1, String.valueOf(cause));
			} catch (IllegalAccessException e) {
				throw new RpcException("Can not call " + method, e);
			}
		}
		return new RpcResponse(-1, "Unknown method or wrong parameters: " + request.getMethodName());
	}

	/**
	 * @return the arguments converted to the parameter types, or null when they do not fit
	 */
	private static Object[] convert(Class<?>[] types, Object[] params) {
		if (types.length != params.length) {
			return null;
		}
		Object[] args = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			Class<?> type = types[i];
			if (type == int.class) {
				args[i] = p instanceof Number ? ((Number) p).intValue() : null;
			} else if (type == String[].class && p instanceof Object[]) {
				Object[] values = (Object[]) p;
				args[i] = Arrays.stream(values).allMatch(String.class::isInstance) ? Arrays.copyOf(values, values.length, String[].class) : null;
			} else {
				args[i] = type.isInstance(p) ? p : null;
			}
			if (args[i] == null && !(type == Object.class && p == null)) {
				return null;
			}
		}
		return args;
	}
}
