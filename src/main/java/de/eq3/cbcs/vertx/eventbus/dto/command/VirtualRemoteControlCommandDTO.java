/*
 * Command for a key press of the virtual remote control: the inherited channel index names the
 * key, and the list of target device ids stands in for "device.id", which stays null.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import java.util.ArrayList;
import java.util.List;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * VIRTUAL_REMOTE_CONTROL_KEY_PRESS: a key (channel) of the virtual remote control pressed, for its linked devices
 * ("list.device.id", "long.press", "event.counter"; no "device.id").
 */
public class VirtualRemoteControlCommandDTO extends DeviceChannelCommandDTO {

	private List<String> deviceIds = new ArrayList<>();
	private boolean longPress;
	/**
	 * Held as a signed byte but sent as 0 to 255: toJson masks with 0xFF and init narrows with
	 * byteValue, so 200 goes out as 200, reads back as byte -56, and goes out again as 200.
	 */
	private byte eventCounter;

	public VirtualRemoteControlCommandDTO() {
	}

	public VirtualRemoteControlCommandDTO(String accessPointId, List<String> deviceIds, int channelIndex, boolean longPress, byte eventCounter,
			String callerId, int requestId) {
		super(accessPointId, null, channelIndex, callerId, requestId, BackendCommandType.VIRTUAL_REMOTE_CONTROL_KEY_PRESS);
		this.deviceIds = new ArrayList<>(deviceIds);
		this.longPress = longPress;
		this.eventCounter = eventCounter;
	}

	public List<String> getDeviceIds() {
		return deviceIds;
	}

	public boolean isLongPress() {
		return longPress;
	}

	public byte getEventCounter() {
		return eventCounter;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init(JsonObject json) {
		super.init(json);
		// The JSON array's elements are copied into a new list without a type check, so they are
		// whatever the message holds; an absent array gives an empty list.
		deviceIds = new ArrayList<>(json.getJsonArray("list.device.id", new JsonArray()).getList());
		longPress = json.getBoolean("long.press", false);
		eventCounter = json.getInteger("event.counter", 0).byteValue();
	}

	@Override
	public JsonObject toJson() {
		return super.toJson().put("list.device.id", new JsonArray(new ArrayList<>(deviceIds))).put("long.press", longPress)
				.put("event.counter", eventCounter & 0xFF);
	}
}
