package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.InclusionMetadata;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.GetInclusionDataCommand;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.Vertx;

/**
 * Network management frames from devices. An inclusion request of a device on the access point's inclusion whitelist
 * creates the device record (type from the whitelist, the address and listener mode the device sent; an included device
 * is marked REINCLUDE_REQUESTED instead) and a transaction that gets the inclusion data (GetInclusionDataCommand);
 * DeviceInclusionAcceptHandler then accepts it. Requests of other devices are ignored.
 */
public class HMIPNetworkManagementHandler {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(HMIPNetworkManagementHandler.class);

	public static void handleNetworkManagementFrame(ShareableHMIPAccessPoint accessPoint, IHomeMaticIPFrame frame, Vertx vertx) {
		if (!(frame instanceof DeviceInclusionRequestFrame)) {
			logger.debug("AP {}: {} ignored", accessPoint.getID(), frame.getFrameType());
			return;
		}
		DeviceInclusionRequestFrame request = (DeviceInclusionRequestFrame) frame;
		String deviceId = ByteArrayUtils.getHexString(request.getSGTIN());
		InclusionMetadata metadata = accessPoint.getInclusionDataFromWhiteList(deviceId);
		DeviceType deviceType = metadata == null ? null : DeviceType.getDeviceType(metadata.getDeviceTypeLabel());
		if (deviceType == null) {
			logger.info("AP {}: inclusion request of device {} ignored, it is not on the whitelist", accessPoint.getID(), deviceId);
			return;
		}
		IDevice device = accessPoint.getDeviceMap().get(deviceId);
		if (device == null) {
			ShareableHMIPDevice newDevice = new ShareableHMIPDevice(accessPoint, deviceId,
					ByteArrayUtils.getHexString(request.getHeader().getIpSource()), deviceType, request.getListenerMode());
			accessPoint.getDeviceMap().put(deviceId, newDevice);
			vertx.sharedData().getLocalMap("devicemanagement.hmip.devices").put(deviceId, newDevice);
			device = newDevice;
		} else if (device.getInclusionState() == InclusionState.INCLUDED) {
			device.setInclusionState(InclusionState.REINCLUDE_REQUESTED);
		}
		logger.info("AP {}: inclusion request of device {} ({})", accessPoint.getID(), deviceId, deviceType.getLabel());
		TransactionTaskFactory.start(vertx, accessPoint, TransactionTaskFactory.transaction(TransactionPriority.AS_SOON_AS_POSSIBLE, device,
				"event", -1, new GetInclusionDataCommand(request)));
	}
}
