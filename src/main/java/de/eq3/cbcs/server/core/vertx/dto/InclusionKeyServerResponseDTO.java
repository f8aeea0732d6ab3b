/*
 * Carries a key server answer for a joining device between event-bus JSON and typed fields. The
 * sending side uses the full constructor plus toJson, as KeyServerWorker.createResponse does; the
 * receiving side uses the empty constructor plus init. toJson and init use the same keys, so a
 * round trip keeps every field. Byte arrays are stored and returned by reference, without copying.
 */
package de.eq3.cbcs.server.core.vertx.dto;

import io.vertx.core.json.JsonObject;

/**
 * Inclusion data for a joining device, on {@code keyserver.in.hmip}: "accesspoint.id", "accepted", "local.key.mode",
 * "operation.mode" and the byte fields as binary (keys in {@link #toJson()}); a missing router address stays null.
 */
public class InclusionKeyServerResponseDTO {

	private String accessPointId;
	private boolean accepted;
	private boolean localKeyMode;
	private int operationMode;
	private byte[] joiningDeviceSgtin;
	/**
	 * KeyServerWorker passes the same array as both the address and the new address.
	 */
	private byte[] joiningDeviceAddress;
	private byte[] joiningDeviceNewAddress;
	/**
	 * KeyServerWorker passes null here.
	 */
	private byte[] joiningDeviceRouterAddress;
	private byte[] joiningDeviceEncryptedNetworkKey;
	private byte[] keyServerNonce;
	private byte[] oneTimeKey;
	private byte[] oneTimeKeyMic;
	private byte[] networkKeyMic;

	/**
	 * Used together with init on the receiving side.
	 */
	public InclusionKeyServerResponseDTO() {
	}

	public InclusionKeyServerResponseDTO(String accessPointId, boolean accepted, boolean localKeyMode, int operationMode,
			byte[] joiningDeviceSgtin, byte[] joiningDeviceAddress, byte[] joiningDeviceNewAddress, byte[] joiningDeviceRouterAddress,
			byte[] joiningDeviceEncryptedNetworkKey, byte[] keyServerNonce, byte[] oneTimeKey, byte[] oneTimeKeyMic, byte[] networkKeyMic) {
		this.accessPointId = accessPointId;
		this.accepted = accepted;
		this.localKeyMode = localKeyMode;
		this.operationMode = operationMode;
		this.joiningDeviceSgtin = joiningDeviceSgtin;
		this.joiningDeviceAddress = joiningDeviceAddress;
		this.joiningDeviceNewAddress = joiningDeviceNewAddress;
		this.joiningDeviceRouterAddress = joiningDeviceRouterAddress;
		this.joiningDeviceEncryptedNetworkKey = joiningDeviceEncryptedNetworkKey;
		this.keyServerNonce = keyServerNonce;
		this.oneTimeKey = oneTimeKey;
		this.oneTimeKeyMic = oneTimeKeyMic;
		this.networkKeyMic = networkKeyMic;
	}

	public void init(JsonObject json) {
		accessPointId = json.getString("accesspoint.id");
		// Missing booleans read as false, a missing operation mode as 0, and missing binary fields
		// as null.
		accepted = json.getBoolean("accepted", false);
		localKeyMode = json.getBoolean("local.key.mode", false);
		// KeyServerWorker fills this from the device's listener mode value.
		operationMode = json.getInteger("operation.mode", 0);
		joiningDeviceSgtin = json.getBinary("joining.device.sgtin");
		joiningDeviceAddress = json.getBinary("joining.device.address");
		joiningDeviceNewAddress = json.getBinary("joining.device.new.address");
		joiningDeviceRouterAddress = json.getBinary("joining.device.router.address");
		joiningDeviceEncryptedNetworkKey = json.getBinary("joining.device.encrypted.network.key");
		keyServerNonce = json.getBinary("keyserver.nonce");
		oneTimeKey = json.getBinary("onetime.key");
		oneTimeKeyMic = json.getBinary("onetime.key.mic");
		networkKeyMic = json.getBinary("network.key.mic");
	}

	public JsonObject toJson() {
		// Byte arrays go in through JsonObject's binary put, so they travel as Base64 strings, and
		// init decodes them again with getBinary.
		return new JsonObject().put("accesspoint.id", accessPointId).put("accepted", accepted).put("local.key.mode", localKeyMode)
				.put("operation.mode", operationMode).put("joining.device.sgtin", joiningDeviceSgtin)
				.put("joining.device.address", joiningDeviceAddress).put("joining.device.new.address", joiningDeviceNewAddress)
				.put("joining.device.router.address", joiningDeviceRouterAddress)
				.put("joining.device.encrypted.network.key", joiningDeviceEncryptedNetworkKey).put("keyserver.nonce", keyServerNonce)
				.put("onetime.key", oneTimeKey).put("onetime.key.mic", oneTimeKeyMic).put("network.key.mic", networkKeyMic);
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public boolean isLocalKeyMode() {
		return localKeyMode;
	}

	public int getOperationMode() {
		return operationMode;
	}

	/**
	 * This is the stored array itself, so the caller's changes show up in this object and in later
	 * toJson output.
	 */
	public byte[] getJoiningDeviceSgtin() {
		return joiningDeviceSgtin;
	}

	public byte[] getJoiningDeviceAddress() {
		return joiningDeviceAddress;
	}

	public byte[] getJoiningDeviceNewAddress() {
		return joiningDeviceNewAddress;
	}

	public byte[] getJoiningDeviceRouterAddress() {
		return joiningDeviceRouterAddress;
	}

	public byte[] getJoiningDeviceEncryptedNetworkKey() {
		return joiningDeviceEncryptedNetworkKey;
	}

	public byte[] getKeyServerNonce() {
		return keyServerNonce;
	}

	public byte[] getOneTimeKey() {
		return oneTimeKey;
	}

	public byte[] getOneTimeKeyMic() {
		return oneTimeKeyMic;
	}

	public byte[] getNetworkKeyMic() {
		return networkKeyMic;
	}
}
