package de.eq3.cbcs.devicemanagement;

public interface ITransactionManagerUtil  {

	boolean mustBeDeclinedDuringActiveLiveUpdate(Transaction t);

	void notifyTransactionDeclinedDuringActiveLiveUpdate(Transaction t);

	boolean isTransactionTaskSuspendable(Transaction t);

	boolean suspendTransactionTask(Transaction t);

	void restartSuspendedTransactionTask(Transaction t);

	void cancelTransactionTimer();
}
