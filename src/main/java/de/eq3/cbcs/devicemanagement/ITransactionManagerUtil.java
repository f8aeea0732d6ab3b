package de.eq3.cbcs.devicemanagement;

/**
 * What the TransactionManager needs of the one who runs its transactions (the radio writer).
 */
public interface ITransactionManagerUtil {

	/**
	 * @return true if the transaction must not run while a live firmware update is in progress
	 */
	boolean mustBeDeclinedDuringActiveLiveUpdate(Transaction t);

	/**
	 * Called for a transaction that mustBeDeclinedDuringActiveLiveUpdate refused; the writer
	 * answers its caller with RESPONSE_NAK.
	 */
	void notifyTransactionDeclinedDuringActiveLiveUpdate(Transaction t);

	/**
	 * @return true if the current task of the transaction may be interrupted by the fast lane
	 */
	boolean isTransactionTaskSuspendable(Transaction t);

	/**
	 * Interrupts the current task of the transaction.
	 *
	 * @return true if it was interrupted
	 */
	boolean suspendTransactionTask(Transaction t);

	/**
	 * Prepares the interrupted task of the transaction to be sent again.
	 */
	void restartSuspendedTransactionTask(Transaction t);

	/**
	 * The writer also clears its task in work, so the next wake-up takes a new task.
	 */
	void cancelTransactionTimer();
}
