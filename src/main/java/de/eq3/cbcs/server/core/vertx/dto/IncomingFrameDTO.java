package de.eq3.cbcs.server.core.vertx.dto;

import io.vertx.core.json.JsonObject;

/**
 * A frame received by an access point, on {@code rf.in.hmip}: "accesspoint.id", "frame.data" (binary), "frame.rssi"
 * (the magnitude of the dBm value; the handler negates it), "frame.timestamp" (ms).
 */
public class IncomingFrameDTO {

	private String accessPointId;
	private byte[] frameData;
	private Integer rssi;
	private long timeStamp;

	public IncomingFrameDTO() {
	}

	public IncomingFrameDTO(String accessPointId, byte[] frameData, Integer rssi, long timeStamp) {
		this.accessPointId = accessPointId;
		this.frameData = frameData;
		this.rssi = rssi;
		this.timeStamp = timeStamp;
	}

	public void init(JsonObject json) {
		accessPointId = json.getString("accesspoint.id");
		frameData = json.getBinary("frame.data");
		rssi = json.getInteger("frame.rssi");
		timeStamp = json.getLong("frame.timestamp", 0L);
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public byte[] getFrameData() {
		return frameData;
	}

	public Integer getRssi() {
		return rssi;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public JsonObject toJson() {
		return new JsonObject().put("accesspoint.id", accessPointId).put("frame.data", frameData).put("frame.rssi", rssi)
				.put("frame.timestamp", timeStamp);
	}
}
