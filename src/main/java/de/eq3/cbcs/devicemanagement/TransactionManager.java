/*
 * Holds pending transactions keyed by ID and decides which one is current and which of its tasks
 * runs next. addTransaction stores work and tells the caller whether processing must be triggered
 * now. getNextTask picks a new current transaction by priority value and ID once the old one is
 * gone. taskFinishedSuccessfully, retryTask and finishTransaction move the current transaction
 * forward. AS_SOON_AS_POSSIBLE work can displace a suspendable task through fastLaneTransactionID
 * and suspendedTransactionID; the displaced transaction is resumed later by getNextTask.
 */
package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionManager {
	
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(TransactionManager.class);
	
	/**
	 * A transaction stays here until finishTransaction removes it, so the current transaction is
	 * whatever entry sits under currentTransactionID.
	 */
	private final ConcurrentHashMap<Integer, Transaction> transactions;
        
    /**
     * May keep naming an entry that was already removed; lookups then return null, which
     * getNextTask treats as the signal to select a new transaction.
     */
    private int currentTransactionID = 0;
    
    private long timerID;

    /**
     * Cleared by the first addTransaction after an idle phase and set again by getNextTask when no
     * transaction remains.
     */
    private boolean idle = true;

    private boolean liveUpdateInProgress;
    private byte[] liveUpdateDeviceAddress;

    /**
     * Zero means nothing is suspended, as getNextTask checks; set by suspendTransaction and
     * cleared when the transaction is resumed.
     */
    private int suspendedTransactionID = 0;
    /**
     * Zero means none; suspendTransaction resets it to zero whether or not it switches
     * transactions.
     */
    private int fastLaneTransactionID = 0;
    
    private ITransactionManagerUtil transactionManagerUtil = null;

    

    public TransactionManager()
    {
        transactions = new ConcurrentHashMap<Integer, Transaction>();
    }

    public long getTimerID() {
		return timerID;
	}

	public void setTimerID(long timerID) {
		this.timerID = timerID;
	}

    public int getCurrentTransactionID() {
        return currentTransactionID;
    }

    public Transaction getCurrentTransaction() {
        return transactions.get(currentTransactionID);
    }

    public ITransactionManagerUtil getTransactionManagerUtil() {
        return transactionManagerUtil;
    }

    public void setTransactionManagerUtil(
            ITransactionManagerUtil transactionManagerUtil) {
        this.transactionManagerUtil = transactionManagerUtil;
    }

    public boolean isLiveUpdateInProgress() {
        return liveUpdateInProgress;
    }

    public void setLiveUpdateInProgress(boolean liveUpdateInProgress) {
        this.liveUpdateInProgress = liveUpdateInProgress;
    }

    public byte[] getLiveUpdateDeviceAddress() {
        return liveUpdateDeviceAddress;
    }

    public void setLiveUpdateDeviceAddress(byte[] liveUpdateDeviceAddress) {
        this.liveUpdateDeviceAddress = liveUpdateDeviceAddress;
    }

    /**
     * Returns true only when the caller should start processing now: the manager was idle, or the
     * running task was suspended for an AS_SOON_AS_POSSIBLE transaction. Otherwise the transaction
     * waits in the map until getNextTask selects it.
     */
    public boolean addTransaction(Transaction transaction)
    {
        // transactionManagerUtil must be set before a live update is flagged, because it is called
        // here without a null check.
        if(liveUpdateInProgress && transactionManagerUtil.mustBeDeclinedDuringActiveLiveUpdate(transaction)) {
            transactionManagerUtil.notifyTransactionDeclinedDuringActiveLiveUpdate(transaction);
            return false;
        }

        // Stored before the idle check so that getNextTask can find it; a second transaction with
        // the same ID replaces the first.
        transactions.put(transaction.getTransactionID(), transaction);
        if(idle)
        {
            idle = false;
            //if the transaction manager was idle then this transaction should be started as soon as possible -> immediate trigger
            return true;
        }
        // If a transaction has priority "AS SOON AS POSSIBLE" it shall be performed "as next"
        // So if the current transaction is suspendable, it is suspended to switch to the new transaction
        if (transaction.getPriority() == TransactionPriority.AS_SOON_AS_POSSIBLE && this.transactionManagerUtil != null) {
        	Transaction currentTransaction = transactions.get(currentTransactionID);
        	
        	// No switch happens when nothing is current or the util reports the running task as
        	// not suspendable; the new transaction then waits its turn.
        	if (currentTransaction != null && this.transactionManagerUtil.isTransactionTaskSuspendable(currentTransaction)) {
        		fastLaneTransactionID = transaction.getTransactionID();
        		
        		if (this.transactionManagerUtil.suspendTransactionTask(currentTransaction)) {
        			return suspendTransaction();
        		}
        	}
        }
        return false;
    }
    
    /**
     * Makes the fast-lane transaction current and remembers the displaced one for getNextTask.
     * Example: current 5, fast lane 9 gives suspended 5, current 9, fast lane 0.
     */
    public boolean suspendTransaction() {
    	
        Transaction currentTransaction = transactions.get(currentTransactionID);
		Transaction fastLaneTransaction = transactions.get(fastLaneTransactionID);
		
		if (fastLaneTransaction != null) {
			
	        logger.debug("Suspend transaction {} task {}, start fast lane transaction {} task {}",
	        		currentTransactionID,
	        		(currentTransaction != null)?currentTransaction.getCurrentTransactionTask().toString():"null",
	        		fastLaneTransactionID,
	        		(fastLaneTransaction != null)?fastLaneTransaction.getTransactionTaskList().get(0).toString():"null");
	
	    	suspendedTransactionID = currentTransactionID;
	    	currentTransaction.setState(TransactionState.SUSPENDED);
        	this.transactionManagerUtil.cancelTransactionTimer();

	    	currentTransactionID = fastLaneTransactionID;
	    	fastLaneTransactionID = 0;
	    	return true;
		} else {
			
	        logger.debug("Don't suspend transaction {} task {}, could not start fast lane transaction {} is null",
	        		currentTransactionID,
	        		(currentTransaction != null)?currentTransaction.getCurrentTransactionTask().toString():"null",
	        		fastLaneTransactionID);

			fastLaneTransactionID = 0;
			return false;
		}
    }
    
    /**
     * Only the current transaction can be retried. It is marked RETRY_LAST_TASK so getNextTask
     * repeats the same task; the first four retries return true, and from the fifth on false,
     * although the state is still set.
     */
    public boolean retryTask(int transactionID) {
        if(transactionID == currentTransactionID && transactions.containsKey(currentTransactionID)) {
            Transaction currentTransaction = transactions.get(currentTransactionID);
            currentTransaction.setState(TransactionState.RETRY_LAST_TASK);
            currentTransaction.incRetryCount();
            
            if(currentTransaction.getRetryCount() <= 4)
                return true;
            else
                return false;
        }
        else
            return false;
    }
    
    /**
     * True means the caller should finish the transaction: its last task is done, or nothing is
     * current. The retry count is reset so each task gets its own retry budget.
     */
    public boolean taskFinishedSuccessfully() {
        if(transactions.containsKey(currentTransactionID)) {
            Transaction currentTransaction = transactions.get(currentTransactionID);
            currentTransaction.setState(TransactionState.RUNNING);
            currentTransaction.resetRetryCount();
            return currentTransaction.isCurrentTaskTheLast();
        }
        else
            return true;
    }
    
    /**
     * -1 signals that no current transaction exists.
     */
    public int getCurrentTransactionRequestID() {
        if(transactions.containsKey(currentTransactionID)) {
            Transaction currentTransaction = transactions.get(currentTransactionID);
            return currentTransaction.getRequestID();
        }
        else
            return -1;
    }

    /**
     * An empty string signals that no current transaction exists.
     */
    public String getCurrentTransactionCallerID() {
        if(transactions.containsKey(currentTransactionID)) {
            Transaction currentTransaction = transactions.get(currentTransactionID);
            return currentTransaction.getCallerID();
        }
        else
            return "";
    }
    
    /**
     * currentTransactionID is left unchanged, so the next getNextTask finds no entry and selects
     * anew.
     */
    public int finishTransaction() {
        if(transactions.containsKey(currentTransactionID)) {
            Transaction currentTransaction = transactions.get(currentTransactionID);
            transactions.remove(currentTransactionID);
            return currentTransaction.getRequestID();
        }
        else
            return -1;        
    }

    /**
     * Returns the current task of the current transaction
     */
    public Object getCurrentTask() {
    	if (this.transactions.containsKey(currentTransactionID)) {
    		Transaction tx = transactions.get(currentTransactionID);
    		if (tx != null) {
    			return tx.getCurrentTransactionTask();
    		}
    	}
    	return null;
	}
    
    public boolean isIdle() {
        return idle;
    }
    
    /**
     * While the current transaction is still stored, returns its next task, or the same task again
     * if it is marked for retry.
     */
    public Object getNextTask() {

    	Transaction transaction = transactions.get(currentTransactionID);
    	
    	if (transaction == null) {
    		
    		// If no transaction found and another one was suspended, continue the suspended one
    		if (suspendedTransactionID != 0) {
    			// The suspended transaction is only the starting candidate; the loop below can
    			// still replace it with a better one.
    			transaction = transactions.get(suspendedTransactionID);
    			currentTransactionID = suspendedTransactionID;
    		}
    		
    		for (Transaction tx : transactions.values()) {
    			if (transaction == null) {
    				transaction = tx;
    				currentTransactionID = tx.getTransactionID();
                }
                else {
                    //the priority is higher here, when the value is lower
                	if (transaction.getPriority().getValue() > tx.getPriority().getValue() ||
                    	(transaction.getPriority().getValue() == tx.getPriority().getValue() &&
                    	transaction.getTransactionID() > tx.getTransactionID())) {
                    	transaction = tx;
                    	currentTransactionID = tx.getTransactionID();
                    	if(tx.getPriority() == TransactionPriority.AS_SOON_AS_POSSIBLE)
                    		break; // a "as soon as Possible" transaction has the highest priority. no other transaction can be more important, so we can break out of the loop
                	}
                }
    		}

    		// When a suspended transaction (now re-activated) is next to be processed, its current task is restarted
    		if (transaction != null && currentTransactionID == suspendedTransactionID) {
    			
    			logger.debug("Suspended transaction {} restart task {}",
    					currentTransactionID,
    					transaction.getCurrentTransactionTask().toString());

    			suspendedTransactionID = 0;
    			if (this.transactionManagerUtil != null) {
        			this.transactionManagerUtil.restartSuspendedTransactionTask(transaction);
    			}
    			// RETRY_LAST_TASK makes the code below return the interrupted task instead of
    			// advancing past it.
    			transaction.setState(TransactionState.RETRY_LAST_TASK);
    		}
    		
    		if (transaction == null) {
    			logger.trace("There is no transaction, that should be done");
    			// Setting idle lets the next addTransaction return true and trigger processing
    			// again.
    			idle = true;
    			return null;
    		} else {
    			logger.trace("Start next transaction id: " + currentTransactionID + " with priority: " + transaction.getPriority());
    		}
    	}
    	
		if (transaction.getState() == TransactionState.RETRY_LAST_TASK) {
            return transaction.getCurrentTransactionTask();
        }
        else {
            return transaction.getNextTransactionTask();
        }
    }
    
    /**
     * Scans every stored transaction, the current one included, using the device list's contains;
     * returns a new list, which is empty when nothing matches.
     */
    public List<Transaction> getTransactionsWithDevice(IDevice device) {
    	List<Transaction> transactionOfDevice = new ArrayList<Transaction>();
    	
    	Iterator<Transaction> i = transactions.values().iterator();
    	while (i.hasNext()) {
    		Transaction transaction = i.next();
    		List<IDevice> devices = transaction.getDevices();
    		if (devices != null && devices.contains(device)) {
    			transactionOfDevice.add(transaction);
    		}
    	}
    	return transactionOfDevice;
    }
}
