package de.eq3.cbcs.server.core.vertx.dto.otau.command;

import io.vertx.core.json.JsonObject;

public class OTAUBaseCommandDTO  {

	public OTAUBaseCommandDTO() {
	}

	public void init(JsonObject json) {
	}

	public OTAUCommandType getCommandType() {
		return null;
	}
}
