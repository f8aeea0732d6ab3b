package de.eq3.cbcs.server.core.vertx.dto;

import io.vertx.core.json.JsonObject;

/** Message on {@code rf.out.hmip}: run the transactions of the access point ("accesspoint.id"). */
public class StartWorkerDTO {

	private String accessPointId;

	public StartWorkerDTO() {
	}

	public StartWorkerDTO(String accessPointId) {
		this.accessPointId = accessPointId;
	}

	public void init(JsonObject json) {
		// A missing key leaves the id null.
		accessPointId = json.getString("accesspoint.id");
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public JsonObject toJson() {
		return new JsonObject().put("accesspoint.id", accessPointId);
	}
}
