/*
 * Value object whose equality and hash use only the device id and parameter. A hash-based
 * collection therefore holds at most one entry per device and parameter, whatever order they
 * arrive in.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * An active service message: a service parameter (UNREACH, LOW_BAT, ERROR_* ...) that is true on a device.
 */
public class ServiceMessage {

	private static final List<String> SERVICE_PARAMETERS = Arrays.asList("UNREACH", "CONFIG_PENDING", "LOW_BAT",
			"SABOTAGE", "SENSOR_ERROR");

	private final String deviceId;
	private final String parameter;

	public ServiceMessage(String deviceId, String parameter) {
		this.deviceId = deviceId;
		this.parameter = parameter;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public static boolean isServiceMessageParameter(String parameter) {
		// Example: "ERROR_CODE" matches by prefix and "LOW_BAT" by the list, while "LEVEL" matches
		// neither. A null parameter throws.
		return SERVICE_PARAMETERS.contains(parameter) || parameter.startsWith("ERROR_");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceMessage && deviceId.equals(((ServiceMessage) o).deviceId)
				&& parameter.equals(((ServiceMessage) o).parameter);
	}

	@Override
	public int hashCode() {
		return Objects.hash(deviceId, parameter);
	}
}
