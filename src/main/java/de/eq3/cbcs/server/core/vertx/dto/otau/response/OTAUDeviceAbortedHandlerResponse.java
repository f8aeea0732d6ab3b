package de.eq3.cbcs.server.core.vertx.dto.otau.response;

public class OTAUDeviceAbortedHandlerResponse extends OTAUBaseHandlerResponseDTO {

	public String getDeviceID() {
		return null;
	}
}
