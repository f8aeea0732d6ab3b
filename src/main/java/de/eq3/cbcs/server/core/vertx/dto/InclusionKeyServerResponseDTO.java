package de.eq3.cbcs.server.core.vertx.dto;

import io.vertx.core.json.JsonObject;

public class InclusionKeyServerResponseDTO  {

	public InclusionKeyServerResponseDTO() {
	}

	public void init(JsonObject json) {
	}

	public String getAccessPointId() {
		return null;
	}

	public boolean isAccepted() {
		return false;
	}

	public boolean isLocalKeyMode() {
		return false;
	}

	public byte[] getJoiningDeviceSgtin() {
		return null;
	}

	public byte[] getJoiningDeviceAddress() {
		return null;
	}

	public byte[] getJoiningDeviceNewAddress() {
		return null;
	}

	public byte[] getJoiningDeviceRouterAddress() {
		return null;
	}

	public byte[] getJoiningDeviceEncryptedNetworkKey() {
		return null;
	}

	public byte[] getKeyServerNonce() {
		return null;
	}

	public byte[] getOneTimeKey() {
		return null;
	}

	public byte[] getOneTimeKeyMic() {
		return null;
	}

	public byte[] getNetworkKeyMic() {
		return null;
	}

	public int getOperationMode() {
		return 0;
	}
}
