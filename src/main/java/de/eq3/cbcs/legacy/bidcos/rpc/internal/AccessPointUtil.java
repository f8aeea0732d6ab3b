package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import io.vertx.core.Vertx;

public class AccessPointUtil  {

	public static IAccessPoint getFirstMasterAccessPoint(Vertx vertx) throws AccessPointNotFoundException {
		return null;
	}
}
