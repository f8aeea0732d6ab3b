package de.eq3.cbcs.server.core.vertx.dto.persistence;

/**
 * Commands of the persistence verticle (address "persistence.hmip").
 */
public enum PersistenceCommandType {

	PERSISTENCE_COMMAND_SAVE_DEVICE, PERSISTENCE_COMMAND_ADD_DEVICE_LINK, PERSISTENCE_COMMAND_LOAD_DEVICE_LINK,
	PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK, PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_LINK,
	/** saves the access point whose id the command's device id carries */
	PERSISTENCE_COMMAND_SAVE_ACCESS_POINT,
	/** deletes the saved data of the device */
	PERSISTENCE_COMMAND_DELETE_DEVICE;
}
