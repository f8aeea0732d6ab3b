package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

import io.vertx.core.json.JsonObject;

/**
 * An OTAU frame from a device (FIRMWARE_UPDATE_OTAU_FRAME_EVENT) or the answer to an OTAU transaction
 * (FIRMWARE_UPDATE_TRANSACTION_COMMAND_RESPONSE): "accesspoint.id", "device.id" and the raw frame as binary "frame.data".
 */
public class OTAUGenericDeviceFrameDTO extends OTAUBaseNotificationDTO {

	private String accessPointId;
	private String deviceId;
	private byte[] frameData;

	public OTAUGenericDeviceFrameDTO() {
	}

	public OTAUGenericDeviceFrameDTO(OTAUNotificationType type, String accessPointId, String deviceId, byte[] frameData) {
		super(type);
		this.accessPointId = accessPointId;
		this.deviceId = deviceId;
		this.frameData = frameData;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		accessPointId = json.getString("accesspoint.id");
		deviceId = json.getString("device.id");
		frameData = json.getBinary("frame.data");
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("accesspoint.id", accessPointId).put("device.id", deviceId).put("frame.data", frameData);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public byte[] getFrameData() {
		return frameData;
	}
}
