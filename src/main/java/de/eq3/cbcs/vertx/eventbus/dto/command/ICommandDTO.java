package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

/** A command on {@code backend.command.hmip}, sent as its JSON. */
public interface ICommandDTO {

	JsonObject toJson();
}
