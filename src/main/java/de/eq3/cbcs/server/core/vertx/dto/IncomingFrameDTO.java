package de.eq3.cbcs.server.core.vertx.dto;

import io.vertx.core.json.JsonObject;

public class IncomingFrameDTO  {

	public IncomingFrameDTO() {
	}

	public void init(JsonObject json) {
	}

	public String getAccessPointId() {
		return null;
	}

	public byte[] getFrameData() {
		return null;
	}

	public Integer getRssi() {
		return null;
	}

	public long getTimeStamp() {
		return 0;
	}
}
