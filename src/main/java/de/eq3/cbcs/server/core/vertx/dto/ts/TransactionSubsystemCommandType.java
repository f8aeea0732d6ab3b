package de.eq3.cbcs.server.core.vertx.dto.ts;

public enum TransactionSubsystemCommandType  {

	DYNAMIC_TRANSACTION_COMMAND_START_LINKCONFIG;


}
