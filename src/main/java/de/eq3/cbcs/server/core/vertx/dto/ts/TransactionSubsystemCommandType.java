package de.eq3.cbcs.server.core.vertx.dto.ts;

/** Types of the commands on {@code transaction.subsystem} (JSON key "command.type"). */
public enum TransactionSubsystemCommandType {

	DYNAMIC_TRANSACTION_COMMAND_START_LINKCONFIG;
}
