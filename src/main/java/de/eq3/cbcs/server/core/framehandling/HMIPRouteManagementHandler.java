package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.Vertx;

/**
 * Route management frames from devices: the access point routes through no routers, so they are only logged.
 */
public class HMIPRouteManagementHandler {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(HMIPRouteManagementHandler.class);

	public static void handleRouteManagementFrame(ShareableHMIPAccessPoint accessPoint, IHomeMaticIPFrame frame, Vertx vertx) {
		logger.debug("AP {}: {} from {}", accessPoint.getID(), frame.getFrameType(), ByteArrayUtils.getHexString(frame.getHeader().getSource()));
	}
}
