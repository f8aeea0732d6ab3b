package de.eq3.cbcs.devicemanagement;

/**
 * State of a transaction: running (the next task follows), suspended by the fast lane, or its current task is to be
 * repeated.
 */
public enum TransactionState {

	RUNNING, SUSPENDED, RETRY_LAST_TASK;
}
