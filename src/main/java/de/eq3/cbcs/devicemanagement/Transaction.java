package de.eq3.cbcs.devicemanagement;

import java.util.List;

public class Transaction  {

	public Transaction(List<Object> tasks, TransactionPriority priority, String callerId, int requestId, List<IDevice> devices) {
	}

	public int getTransactionID() {
		return 0;
	}

	public TransactionPriority getPriority() {
		return null;
	}

	public TransactionState getState() {
		return null;
	}

	public void setState(TransactionState state) {
	}

	public Object getCurrentTransactionTask() {
		return null;
	}

	public Object getNextTransactionTask() {
		return null;
	}

	public List<Object> getTransactionTaskList() {
		return null;
	}

	public boolean isCurrentTaskTheLast() {
		return false;
	}

	public void incRetryCount() {
	}

	public void resetRetryCount() {
	}

	public int getRetryCount() {
		return 0;
	}

	public int getRequestID() {
		return 0;
	}

	public String getCallerID() {
		return null;
	}

	public List<IDevice> getDevices() {
		return null;
	}
}
