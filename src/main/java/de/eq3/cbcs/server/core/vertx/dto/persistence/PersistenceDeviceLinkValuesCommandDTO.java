package de.eq3.cbcs.server.core.vertx.dto.persistence;

import io.vertx.core.json.JsonObject;
import java.util.Map;

public class PersistenceDeviceLinkValuesCommandDTO  {

	public PersistenceDeviceLinkValuesCommandDTO(PersistenceCommandType type, String deviceId, int channelIndex, String linkPartnerDeviceId, int linkPartnerChannelIndex, Map<String, Object> values) {
	}

	public JsonObject toJson() {
		return null;
	}
}
