package de.eq3.cbcs.devicemanagement;

public enum TransactionState  {

	RUNNING, SUSPENDED, RETRY_LAST_TASK;


}
