package de.eq3.cbcs.server.core.vertx.dto.otau.response;

import io.vertx.core.json.JsonObject;

public class OTAUBaseHandlerResponseDTO  {

	public OTAUBaseHandlerResponseDTO() {
	}

	public void init(JsonObject json) {
	}

	public String getHandlerId() {
		return null;
	}

	public OTAUHandlerResponseCode getHandlerResponseCode() {
		return null;
	}
}
