package de.eq3.cbcs.vertx.eventbus.dto.objects;

public class DeviceDescDTO  {

	public DeviceDescDTO(String id, String type, String description, int version) {
	}
}
