package de.eq3.cbcs.devicemanagement;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A list of tasks (ICommand or ICallbackTask) that the writer carries out one after the other for a caller, with the
 * devices it concerns. Ids are unique and ascending, starting at 1.
 */
public class Transaction {

	private static final AtomicInteger lastTransactionID = new AtomicInteger();

	private final int transactionID = lastTransactionID.incrementAndGet();
	private final List<Object> tasks;
	private final TransactionPriority priority;
	private final String callerID;
	private final int requestID;
	private final List<IDevice> devices;
	private TransactionState state = TransactionState.RUNNING;
	private int currentTaskIndex = -1;
	private int retryCount;

	public Transaction(List<Object> tasks, TransactionPriority priority, String callerId, int requestId, List<IDevice> devices) {
		this.tasks = tasks;
		this.priority = priority;
		this.callerID = callerId;
		this.requestID = requestId;
		this.devices = devices;
	}

	public int getTransactionID() {
		return transactionID;
	}

	public TransactionPriority getPriority() {
		return priority;
	}

	public TransactionState getState() {
		return state;
	}

	public void setState(TransactionState state) {
		this.state = state;
	}

	/**
	 * @return the task in work, null before the first one
	 */
	public Object getCurrentTransactionTask() {
		return currentTaskIndex < 0 || currentTaskIndex >= tasks.size() ? null : tasks.get(currentTaskIndex);
	}

	/**
	 * Moves on to the next task.
	 *
	 * @return the next task, null when all are done
	 */
	public Object getNextTransactionTask() {
		currentTaskIndex++;
		return getCurrentTransactionTask();
	}

	public List<Object> getTransactionTaskList() {
		return tasks;
	}

	public boolean isCurrentTaskTheLast() {
		return currentTaskIndex >= tasks.size() - 1;
	}

	public void incRetryCount() {
		retryCount++;
	}

	public void resetRetryCount() {
		retryCount = 0;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getRequestID() {
		return requestID;
	}

	public String getCallerID() {
		return callerID;
	}

	public List<IDevice> getDevices() {
		return devices;
	}
}
