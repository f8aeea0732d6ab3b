package de.eq3.cbcs.server.core.vertx.dto.otau.command;

import io.vertx.core.json.JsonObject;

/**
 * Command to the firmware update subsystem on {@code firmware.update.subsystem.command}: its type under
 * "otau.command.type"; subclasses add their fields.
 */
public class OTAUBaseCommandDTO {

	private OTAUCommandType commandType;

	public OTAUBaseCommandDTO() {
	}

	public OTAUBaseCommandDTO(OTAUCommandType commandType) {
		this.commandType = commandType;
	}

	public void init(JsonObject json) {
		commandType = OTAUCommandType.valueOf(json.getString("otau.command.type"));
	}

	public OTAUCommandType getCommandType() {
		return commandType;
	}

	public JsonObject toJson() {
		return new JsonObject().put("otau.command.type", commandType.name());
	}
}
