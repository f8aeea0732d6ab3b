/*
 * Holds a link configuration command for the transaction subsystem, with the caller id and request
 * id used to answer it. Unlike the persistence and OTAU DTOs it has no base class and writes all
 * eight keys itself. init falls back to -1 for the request id and 0 for both channel indexes. A
 * null command type is written as null and read back as null instead of making init throw.
 */
package de.eq3.cbcs.server.core.vertx.dto.ts;

import io.vertx.core.json.JsonObject;

/**
 * Command on {@code transaction.subsystem} about the link of a device channel: "command.type", "accesspoint.id",
 * "device.id", "caller.id", "request.id", "channel.index", "linkpartner.device.id", "linkpartner.channel.index".
 */
public class TransactionSubsystemDynamicLinkCommandDTO {

	private String accessPointId;
	private String deviceId;
	private TransactionSubsystemCommandType commandType;
	private String callerId;
	/**
	 * -1 stands for "no request id" and matches the default in init.
	 */
	private int requestId = -1;
	private int channelIndex;
	private String linkPartnerDeviceId;
	private int linkPartnerChannelIndex;

	public TransactionSubsystemDynamicLinkCommandDTO() {
	}

	/**
	 * Arguments go straight into fields without checks; type may be null.
	 */
	public TransactionSubsystemDynamicLinkCommandDTO(String accessPointId, String deviceId, TransactionSubsystemCommandType type, String callerId,
			int requestId, int channelIndex, String linkPartnerDeviceId, int linkPartnerChannelIndex) {
		this.accessPointId = accessPointId;
		this.deviceId = deviceId;
		this.commandType = type;
		this.callerId = callerId;
		this.requestId = requestId;
		this.channelIndex = channelIndex;
		this.linkPartnerDeviceId = linkPartnerDeviceId;
		this.linkPartnerChannelIndex = linkPartnerChannelIndex;
	}

	public void init(JsonObject json) {
		String type = json.getString("command.type");
		// The null check lets JSON without "command.type" be read; an unknown name still makes
		// valueOf throw.
		commandType = type == null ? null : TransactionSubsystemCommandType.valueOf(type);
		accessPointId = json.getString("accesspoint.id");
		deviceId = json.getString("device.id");
		callerId = json.getString("caller.id");
		// A missing key gives -1, the same as the field's initial value.
		requestId = json.getInteger("request.id", -1);
		// Missing channel indexes read as 0, which cannot be told apart from channel 0.
		channelIndex = json.getInteger("channel.index", 0);
		linkPartnerDeviceId = json.getString("linkpartner.device.id");
		linkPartnerChannelIndex = json.getInteger("linkpartner.channel.index", 0);
	}

	public JsonObject toJson() {
		// A null command type is written as a null entry, which getString in init returns as null,
		// so the null check there restores it.
		return new JsonObject().put("command.type", commandType == null ? null : commandType.name()).put("accesspoint.id", accessPointId)
				.put("device.id", deviceId).put("caller.id", callerId).put("request.id", requestId).put("channel.index", channelIndex)
				.put("linkpartner.device.id", linkPartnerDeviceId).put("linkpartner.channel.index", linkPartnerChannelIndex);
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getCallerId() {
		return callerId;
	}

	public int getRequestId() {
		return requestId;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public String getLinkPartnerDeviceId() {
		return linkPartnerDeviceId;
	}

	public int getLinkPartnerChannelIndex() {
		return linkPartnerChannelIndex;
	}
}
