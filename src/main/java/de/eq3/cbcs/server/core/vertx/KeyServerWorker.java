package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.InclusionMetadata;
import de.eq3.cbcs.lib.communicationadapter.ICommunicationAdapter;
import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerResponseDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.json.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Hands the inclusion data the radio module computed for a joining device (on
 * {@link ICommunicationAdapter#INCLUSION_DATA_ADDRESS}) to keyserver.in.hmip as {@link InclusionKeyServerResponseDTO}.
 */
public class KeyServerWorker extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(KeyServerWorker.class);

	@Override
	public void start() throws Exception {
		super.start();
		vertx.eventBus().<JsonObject> consumer(ICommunicationAdapter.INCLUSION_DATA_ADDRESS, message -> {
			ShareableHMIPAccessPoint accessPoint = vertx.sharedData()
					.<String, ShareableHMIPAccessPoint> getLocalMap("devicemanagement.hmip.accesspoints")
					.get(message.body().getString("accesspoint.id"));
			InclusionKeyServerResponseDTO response = accessPoint == null ? null : createResponse(accessPoint, message.body());
			if (response == null) {
				logger.debug("Inclusion data for an unknown access point or device: {}", message.body());
			} else {
				vertx.eventBus().send("keyserver.in.hmip", response.toJson());
			}
		});
	}

	/**
	 * Computes the inclusion data of a joining device from its request, as the radio module and the LOCAL key server mode
	 * do: of the SHA-256 of SGTIN, nonce and one time key, bytes 0-7 are the key server nonce, 8-11 the one time key MIC,
	 * 12-27 the encrypted network key and 28-31 the network key MIC; the one time key is the device's.
	 *
	 * @return the data as the module sends them to {@link ICommunicationAdapter#INCLUSION_DATA_ADDRESS}
	 */
	public static JsonObject computeInclusionData(String accessPointId, byte[] sgtin, byte[] nonce, byte[] oneTimeKey) {
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			sha256.update(sgtin);
			sha256.update(nonce);
			byte[] digest = sha256.digest(oneTimeKey);
			return new JsonObject().put("accesspoint.id", accessPointId).put("joining.device.sgtin", sgtin)
					.put("keyserver.nonce", Arrays.copyOfRange(digest, 0, 8)).put("onetime.key", oneTimeKey)
					.put("onetime.key.mic", Arrays.copyOfRange(digest, 8, 12))
					.put("joining.device.encrypted.network.key", Arrays.copyOfRange(digest, 12, 28))
					.put("network.key.mic", Arrays.copyOfRange(digest, 28, 32));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the accepting response for the device that the inclusion data are for (its record holds its new address), or
	 *         null if the access point does not know the device
	 */
	public static InclusionKeyServerResponseDTO createResponse(ShareableHMIPAccessPoint accessPoint, JsonObject inclusionData) {
		byte[] sgtin = inclusionData.getBinary("joining.device.sgtin");
		String deviceId = ByteArrayUtils.getHexString(sgtin);
		IDevice device = accessPoint.getDevice(deviceId);
		if (device == null) {
			return null;
		}
		InclusionMetadata metadata = accessPoint.getInclusionDataFromWhiteList(deviceId);
		byte[] address = ByteArrayUtils.getBytes(device.getAddress());
		return new InclusionKeyServerResponseDTO(accessPoint.getID(), true,
				metadata != null && metadata.getKeyMode() == InclusionKeyMode.VIA_DEVICE_LOCAL_KEY, device.getListenerMode().getValue(),
				sgtin, address, address, null, inclusionData.getBinary("joining.device.encrypted.network.key"),
				inclusionData.getBinary("keyserver.nonce"), inclusionData.getBinary("onetime.key"),
				inclusionData.getBinary("onetime.key.mic"), inclusionData.getBinary("network.key.mic"));
	}
}
