package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.Shareable;

/**
 * A device as kept in the LocalMap "devicemanagement.hmip.devices" (shared, not copied; the same object is in its
 * access point's device map).
 */
public class ShareableHMIPDevice extends HMIPDevice implements Shareable {

	public ShareableHMIPDevice(IAccessPoint accessPoint, String id, String address, DeviceType deviceType,
			ListenerMode listenerMode) {
		super(accessPoint, id, address, deviceType, listenerMode);
	}

	/**
	 * A saved device (format: HMIPDevice.toJson; listener mode PERMANENT_LISTENER when left out).
	 *
	 * @throws IllegalArgumentException if its device type is not shipped
	 */
	public ShareableHMIPDevice(IAccessPoint accessPoint, JsonObject json) {
		super(accessPoint, json.getString("id"), json.getString("address"), getDeviceType(json.getString("type")),
				ListenerMode.valueOf(json.getString("listenerMode", ListenerMode.PERMANENT_LISTENER.name())));
		load(json);
	}

	private static DeviceType getDeviceType(String label) {
		DeviceType deviceType = DeviceType.getDeviceType(label);
		if (deviceType == null) {
			throw new IllegalArgumentException("Unknown device type " + label);
		}
		return deviceType;
	}
}
