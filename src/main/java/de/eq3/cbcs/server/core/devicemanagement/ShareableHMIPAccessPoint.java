package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPAccessPoint;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.Shareable;

/**
 * The access point as kept in the LocalMap "devicemanagement.hmip.accesspoints" (shared, not copied).
 */
public class ShareableHMIPAccessPoint extends HMIPAccessPoint implements Shareable {

	public ShareableHMIPAccessPoint(String id, String address) {
		super(id, address);
	}

	/**
	 * A saved access point (format: HMIPAccessPoint.toJson); its devices are added by the caller.
	 */
	public ShareableHMIPAccessPoint(JsonObject json) {
		super(json.getString("id"), json.getString("address"));
		load(json);
	}
}
