/*
 * Carries a list of DeviceDTO for an access point, nested under "list.device" as one JSON object
 * per device, kept in list order both ways.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.ArrayList;
import java.util.List;

import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/** Devices of an access point (DEVICE_INCLUDED, DEVICE_REINCLUDED, DEVICE_READY_FOR_UPDATE): "list.device", an array of DeviceDTO. */
public class AccessPointDevicesNotificationDTO extends AccessPointNotificationDTO {

	private List<DeviceDTO> devices = new ArrayList<>();

	public AccessPointDevicesNotificationDTO() {
	}

	public AccessPointDevicesNotificationDTO(String accessPointId, String callerId, int requestId, BackendNotificationType type,
			List<DeviceDTO> devices) {
		super(accessPointId, callerId, requestId, type);
		// Copies the list itself; the DeviceDTO objects inside stay shared with the caller.
		this.devices = new ArrayList<>(devices);
	}

	public List<DeviceDTO> getDeviceDTOs() {
		return devices;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// A fresh list on every init, so a reused DTO never keeps devices from earlier JSON; an
		// absent array leaves it empty.
		devices = new ArrayList<>();
		JsonArray array = json.getJsonArray("list.device", new JsonArray());
		for (int i = 0; i < array.size(); i++) {
			DeviceDTO device = new DeviceDTO();
			device.init(array.getJsonObject(i));
			devices.add(device);
		}
	}

	@Override
	public JsonObject toJson() {
		JsonArray array = new JsonArray();
		for (DeviceDTO device : devices) {
			// Each device is written by its own toJson, the counterpart of the per-element init
			// above.
			array.add(device.toJson());
		}
		return super.toJson().put("list.device", array);
	}
}
