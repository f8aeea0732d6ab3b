package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

public interface ICommandDTO  {

	JsonObject toJson();
}
