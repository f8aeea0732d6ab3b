package de.eq3.cbcs.vertx.eventbus.dto.objects;

public class DeviceTypeDTO  {

	public DeviceTypeDTO(String label, int id, int manufacturerCode, boolean updatable, String type) {
	}
}
