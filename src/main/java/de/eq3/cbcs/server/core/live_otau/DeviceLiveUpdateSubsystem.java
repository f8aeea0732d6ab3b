package de.eq3.cbcs.server.core.live_otau;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate.FirmwareUpdateFrame;
import de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate.FirmwareUpdateFrameFactory;
import de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate.InfoFrame;
import de.eq3.cbcs.lib.hmiptrxcommadapter.internal.firmwareupdate.UpdateInitFrame;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.otau.AbstractUpdateSubsystem;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.json.JsonObject;

import java.security.SecureRandom;

/**
 * Starts live firmware updates. A device in bootloader mode sends live-update INFO frames; the radio module hands each
 * on to {@value #LIVE_UPDATE_IN} as {"accesspoint.id", "frame.data": the raw frame}. It is parsed with
 * {@link FirmwareUpdateFrameFactory}; when the device (found by the SGTIN in the frame) is saved and the firmware store
 * holds a newer image for its type, an {@link UpdateInitFrame} (the INFO frame's count and address, a random nonce)
 * goes back to the module on {@value #LIVE_UPDATE_OUT} (same keys), which sends it to the device.
 */
public class DeviceLiveUpdateSubsystem extends AbstractUpdateSubsystem {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(DeviceLiveUpdateSubsystem.class);

	/** Live-update frames the radio module received */
	public static final String LIVE_UPDATE_IN = "rf.in.hmip.liveupdate";

	/** Live-update frames for the radio module to send */
	public static final String LIVE_UPDATE_OUT = "rf.out.hmip.liveupdate";

	private final SecureRandom random = new SecureRandom();

	@Override
	public void start() throws Exception {
		super.start();
		vertx.eventBus().<JsonObject> consumer(LIVE_UPDATE_IN, message -> handleFrame(message.body()));
	}

	private void handleFrame(JsonObject json) {
		String accessPointId = json.getString("accesspoint.id");
		FirmwareUpdateFrame frame;
		try {
			frame = FirmwareUpdateFrameFactory.create(json.getBinary("frame.data"));
		} catch (RuntimeException e) {
			logger.warn("AP {}: Live update frame not understood: {}", accessPointId, e.toString());
			return;
		}
		if (!(frame instanceof InfoFrame)) {
			return;
		}
		String deviceId = ByteArrayUtils.getHexString(((InfoFrame) frame).getSgtin());
		HMIPDevice device = deviceMap.get(deviceId);
		if (device == null) {
			logger.info("AP {}: Live update info from unknown device {}", accessPointId, deviceId);
			return;
		}
		FirmwareImage image = firmwareMap.get(new DeviceTypeMapKey(getDivergentDeviceType(device)));
		if (image == null || image.getVersion().getVersionAsInt() <= device.getFirmwareVersion()) {
			logger.info("AP {}: No newer firmware for device {} in bootloader mode", accessPointId, deviceId);
			return;
		}
		byte[] nonce = new byte[UpdateInitFrame.NONCE_LENGTH];
		random.nextBytes(nonce);
		UpdateInitFrame init = new UpdateInitFrame(frame.getFrameCount(), frame.getAddress(), nonce, false);
		logger.info("AP {}: Starting live update of device {} to firmware {}", accessPointId, deviceId, image.getVersion());
		vertx.eventBus().send(LIVE_UPDATE_OUT, new JsonObject().put("accesspoint.id", accessPointId).put("frame.data", init.toByteArray()));
	}
}
