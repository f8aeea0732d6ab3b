package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.INotificationDTO;

import io.vertx.core.json.JsonObject;

/**
 * The faults of the legacy API, with the HomeMatic fault codes: -1 general error, -2 unknown device or channel,
 * -3 unknown paramset, -4 device address expected, -5 unknown parameter or value, -10 transmission pending; and the
 * backend notifications they come from.
 */
public class NotificationUtil {

	public static RpcRemoteException getRpcRemoteException(Exception cause) {
		if (cause instanceof RpcRemoteException) {
			return (RpcRemoteException) cause;
		}
		if (cause instanceof DeviceNotFoundException) {
			return fault("Unknown instance", -2);
		}
		return fault("General error: " + cause, -1);
	}

	/**
	 * @param response an error answer of the backend (UNKNOWN_DEVICE, INVALID_CHANNEL, TRANSMISSION_PENDING,
	 *            RESPONSE_NAK ...), or null
	 */
	public static RpcRemoteException getRpcRemoteException(JsonObject response) {
		if (response == null) {
			return fault("General error", -1);
		}
		BaseNotificationDTO notification = new BaseNotificationDTO();
		notification.init(response);
		switch (notification.getNotificationType()) {
			case UNKNOWN_DEVICE :
				return fault("Unknown instance", -2);
			case INVALID_CHANNEL :
				return fault("Parameter or operation not supported by the channel", -5);
			case TRANSMISSION_PENDING :
				return fault("Transmission pending", -10);
			case RESPONSE_NAK :
				return fault("Transmission failed", -1);
			default :
				return fault("General error: " + notification.getNotificationType(), -1);
		}
	}

	/**
	 * @return the notification read as the DTO class of its type
	 */
	public static INotificationDTO getNotificationDTO(JsonObject json) {
		INotificationDTO notification = new BaseNotificationDTO();
		notification.init(json);
		notification = notification.getNotificationType().getNotificationDTO();
		notification.init(json);
		return notification;
	}

	public static RpcRemoteException getUnknownParamsetRpcRemoteException(String paramset) {
		return fault("Unknown paramset: " + paramset, -3);
	}

	public static RpcRemoteException getUnknownParameterValueRpcRemoteException(String valueKey, boolean unknownParameter) {
		return fault((unknownParameter ? "Unknown parameter: " : "No value known for parameter: ") + valueKey, -5);
	}

	public static RpcRemoteException getDeviceExpectedException() {
		return fault("Device address expected", -4);
	}

	private static RpcRemoteException fault(String text, int code) {
		return new RpcRemoteException(text, text, code);
	}
}
