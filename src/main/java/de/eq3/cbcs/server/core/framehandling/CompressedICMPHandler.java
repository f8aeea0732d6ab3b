/*
 * Writes each compressed ICMP frame to the debug log with the access point id, the frame's source
 * address and its payload, both rendered as hex strings.
 */
package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.icmp.ICMPFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.Vertx;

/**
 * Compressed ICMP frames (routing diagnostics): they are not evaluated, only logged.
 */
public class CompressedICMPHandler {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(CompressedICMPHandler.class);

	/**
	 * Takes the same access point, frame and Vert.x parameters as the network and route management
	 * handlers.
	 */
	public static void handleCompressedICMPFrame(ShareableHMIPAccessPoint accessPoint, ICMPFrame frame, Vertx vertx) {
		// Both hex strings are built before the call, so they are computed even when debug logging
		// is off.
		logger.debug("AP {}: ICMP frame from {}: {}", accessPoint.getID(), ByteArrayUtils.getHexString(frame.getHeader().getSource()),
				ByteArrayUtils.getHexString(frame.getPayload()));
	}
}
