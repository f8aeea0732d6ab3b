package de.eq3.cbcs.vertx.eventbus.dto.objects;

public class DeviceDTO  {

	public DeviceDTO(String deviceId, DeviceTypeDTO deviceType, DeviceDescDTO deviceDesc, int firmwareVersion, int availableFirmwareVersion, String inclusionState, String updateState) {
	}

	public String getDeviceId() {
		return null;
	}
}
