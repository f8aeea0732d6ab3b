/*
 * Receives raw HmIP radio frames on the event bus address "rf.in.hmip", resolves the sending
 * access point from a shared map and parses the bytes into a frame. The frame's header content
 * type then picks one of four static handlers: compressed ICMP, application, network management or
 * route management. start() registers this verticle as the consumer, binds the access point map
 * and loads three notification flags from service properties. handle() passes those flags on, but
 * only for application frames.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.protocol.hmip.icmp.ICMPFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.framehandling.CompressedICMPHandler;
import de.eq3.cbcs.server.core.framehandling.HMIPApplicationHandler;
import de.eq3.cbcs.server.core.framehandling.HMIPNetworkManagementHandler;
import de.eq3.cbcs.server.core.framehandling.HMIPRouteManagementHandler;
import de.eq3.cbcs.server.core.vertx.dto.IncomingFrameDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.WaitForCondition;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

/**
 * Handles incoming raw IP frames.
 * <dl>
 * <dt>input data format</dt>
 * <dd>{@link IncomingFrameDTO}</dd>
 * <dt>input address</dt>
 * <dd>rf.in.hmip</dd>
 * 
 */
@WaitForCondition(value = "persistent.data.loaded")
public class IncomingHMIPFrameHandler extends AbstractVerticle
		implements
			Handler<Message<JsonObject>> {

	/**
	 * Defaults only; start() replaces all three from service properties before they are forwarded
	 * to the application handler.
	 */
	private boolean notifyUnchangedStatus = true;
	
	private boolean notifyChannelStatusAtomic = true;
	private boolean notifyChannelStatusTransaction = false;
	
	private static IEQ3Logger logger = EQ3LoggerFactory
			.getLogger(IncomingHMIPFrameHandler.class);

	private LocalMap<String, ShareableHMIPAccessPoint> accessPointMap;

	@Override
	public void handle(Message<JsonObject> message) {
		IncomingFrameDTO incomingFrame = new IncomingFrameDTO();
		incomingFrame.init(message.body());
		// Frames are keyed by access point id; when no entry exists the frame is dropped and only
		// an error is logged.
		ShareableHMIPAccessPoint accessPoint = accessPointMap.get(incomingFrame
				.getAccessPointId());
		if (accessPoint != null) {
			byte data[] = incomingFrame.getFrameData();
			try {
				// Parse failures surface as the two exceptions caught below, which log at trace
				// level and drop the frame without rethrowing.
				IHomeMaticIPFrame frame = HomeMaticIPFrameFactory
						.parseFrameData(data);

				logger.trace("AP {}: HM /IP Frame received Frametype: {}", accessPoint.getID(), frame.getFrameType());

				switch (frame.getHeader().getFrameContentType()) {
					case COMPRESSED_ICMP :
						CompressedICMPHandler.handleCompressedICMPFrame(
								accessPoint, (ICMPFrame) frame, vertx);
						break;
					case HM_IP_APPLICATION :
						// The DTO carries the signal strength as a positive magnitude; negating it
						// gives the dBm value, e.g. 65 becomes -65.
						Integer rssiDevice = incomingFrame.getRssi().intValue() * -1;
						HMIPApplicationHandler.handleApplicationFrame(
								accessPoint, frame, data,
								incomingFrame.getTimeStamp(), vertx,
								notifyUnchangedStatus, rssiDevice,
								notifyChannelStatusAtomic, notifyChannelStatusTransaction);
						break;
					case HM_IP_NETWORK_MANAGEMENT :
						HMIPNetworkManagementHandler
								.handleNetworkManagementFrame(accessPoint,
										frame, vertx);
						break;
					case HM_IP_ROUTE_MANAGEMENT :
						HMIPRouteManagementHandler
								.handleRouteManagementFrame(accessPoint,
										frame, vertx);
						break;
					// Any other content type is silently ignored.
					default :
						break;
				}

			} catch (InvalidEnumValueException iev) {
				logger.trace(
						"The incoming frame has enumeration parameter with an invalid value",
						iev);
			} catch (InvalidParameterLengthException ipl) {
				logger.trace(
						"The incoming frame has parameter with an invalid length",
						ipl);
			}
		} else {
			logger.error("No AccessPoint found for SGTIN: "
					+ incomingFrame.getAccessPointId());
		}

	}

	@Override
	public void start() throws Exception {
		super.start();
		// Every message sent to "rf.in.hmip" in this Vert.x instance is delivered to handle() on
		// this verticle.
		vertx.eventBus().<JsonObject> consumer("rf.in.hmip", IncomingHMIPFrameHandler.this);

		// Local maps with the same name are shared by all verticles in one Vert.x instance, so
		// entries added elsewhere under this name are visible here.
		accessPointMap = vertx.sharedData().getLocalMap(
				"devicemanagement.hmip.accesspoints");
		
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other configured
		// text turns the flag off.
		this.notifyUnchangedStatus = Boolean.parseBoolean(
				ServiceProperties.get("Notify.Unchanged.Status", "true"));
		
		this.notifyChannelStatusAtomic = Boolean.parseBoolean(ServiceProperties.get("Notify.Channel.Status.Atomic", "true"));
		
		this.notifyChannelStatusTransaction = Boolean.parseBoolean(ServiceProperties.get("Notify.Channel.Status.Transaction", "false"));
	}

}
