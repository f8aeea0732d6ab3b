package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;

import io.vertx.core.Vertx;
import io.vertx.core.shareddata.LocalMap;

/**
 * Finds the access point the legacy API works on.
 */
public class AccessPointUtil {

	/**
	 * @return the first (the server's only) access point of the LocalMap "devicemanagement.hmip.accesspoints"
	 */
	public static IAccessPoint getFirstMasterAccessPoint(Vertx vertx) throws AccessPointNotFoundException {
		LocalMap<String, ShareableHMIPAccessPoint> accessPoints = vertx.sharedData().getLocalMap("devicemanagement.hmip.accesspoints");
		return accessPoints.values().stream().findFirst().orElseThrow(AccessPointNotFoundException::new);
	}
}
