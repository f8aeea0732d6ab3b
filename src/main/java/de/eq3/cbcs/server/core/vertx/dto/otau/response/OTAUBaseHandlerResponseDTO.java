/*
 * Converts an update handler's report between fields and event bus JSON, with the response code
 * carried as the enum constant's name. Subclasses extend toJson and init by calling these first
 * and then adding their own keys.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.response;

import io.vertx.core.json.JsonObject;

/**
 * Report of an update handler on {@code firmware.update.handler.response}: "otau.handler.id" and
 * "otau.handler.response.code".
 */
public class OTAUBaseHandlerResponseDTO {

	private String handlerId;
	private OTAUHandlerResponseCode handlerResponseCode;

	public OTAUBaseHandlerResponseDTO() {
	}

	public OTAUBaseHandlerResponseDTO(String handlerId, OTAUHandlerResponseCode handlerResponseCode) {
		this.handlerId = handlerId;
		this.handlerResponseCode = handlerResponseCode;
	}

	public void init(JsonObject json) {
		handlerId = json.getString("otau.handler.id");
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
		// when the key is missing, so only names of OTAUHandlerResponseCode constants are
		// accepted.
		handlerResponseCode = OTAUHandlerResponseCode.valueOf(json.getString("otau.handler.response.code"));
	}

	public JsonObject toJson() {
		// Needs handlerResponseCode to be non-null; name() yields exactly the string that valueOf
		// in init parses back.
		return new JsonObject().put("otau.handler.id", handlerId).put("otau.handler.response.code", handlerResponseCode.name());
	}

	public String getHandlerId() {
		return handlerId;
	}

	public OTAUHandlerResponseCode getHandlerResponseCode() {
		return handlerResponseCode;
	}
}
