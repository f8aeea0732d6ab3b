package de.eq3.cbcs.server.core.vertx.dto;

import io.vertx.core.json.JsonObject;

public class StartWorkerDTO  {

	public StartWorkerDTO(String accessPointId) {
	}

	public JsonObject toJson() {
		return null;
	}
}
