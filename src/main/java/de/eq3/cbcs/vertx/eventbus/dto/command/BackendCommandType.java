package de.eq3.cbcs.vertx.eventbus.dto.command;

/** Types of the commands on {@code backend.command.hmip} (JSON key "command.type"). */
public enum BackendCommandType {

	DEVICE_SERVICE_ASK, ROUTING_TABLE_ASK, DEVICE_VALUE_GET, DEVICE_VALUE_ASK, DEVICE_VALUE_SET, DEVICE_VALUE_SET_DEVIANT_ADDRESS, DEVICE_CONFIG_GET, DEVICE_CONFIG_SET, LINK_CONFIG_GET, LINK_CONFIG_SET, LINK_CREATE, LINK_REMOVE, DEVICE_EXCLUDE, DEVICE_DO_UPDATE,
	/** A key press of the virtual remote control for its linked devices ({@link VirtualRemoteControlCommandDTO}). */
	VIRTUAL_REMOTE_CONTROL_KEY_PRESS;
}
