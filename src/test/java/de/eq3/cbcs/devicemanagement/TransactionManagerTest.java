/*
 * Drives a TransactionManager directly and checks its scheduling rules. Tasks are pulled with
 * getNextTask and reported with taskFinishedSuccessfully, and finishTransaction is called once the
 * last task of a transaction is done. A stub ITransactionManagerUtil records each callback in
 * calls, so the order of suspend, cancel, restart and decline can be asserted. JUnit makes a new
 * test object per test method, so every test starts with an empty manager and an empty call list.
 */
package de.eq3.cbcs.devicemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules of TransactionManager: order, fast lane, retries, live update, an empty manager.
 */
public class TransactionManagerTest {

	private final TransactionManager manager = new TransactionManager();
	private final List<String> calls = new ArrayList<>();
	/**
	 * Set by a test to make the stub demand that transactions be declined during a live update.
	 */
	private boolean decline;

	private final ITransactionManagerUtil util = new ITransactionManagerUtil() {
		public boolean mustBeDeclinedDuringActiveLiveUpdate(Transaction t) {
			return decline;
		}

		public void notifyTransactionDeclinedDuringActiveLiveUpdate(Transaction t) {
			calls.add("declined");
		}

		public boolean isTransactionTaskSuspendable(Transaction t) {
			// Only AS_SOON_AS_POSSIBLE tasks count as not suspendable.
			return t.getPriority() != TransactionPriority.AS_SOON_AS_POSSIBLE;
		}

		public boolean suspendTransactionTask(Transaction t) {
			calls.add("suspend " + t.getCurrentTransactionTask());
			return true;
		}

		public void restartSuspendedTransactionTask(Transaction t) {
			calls.add("restart " + t.getCurrentTransactionTask());
		}

		public void cancelTransactionTimer() {
			calls.add("cancel");
		}
	};

	/**
	 * Wraps the tasks in an ArrayList, so the task list is resizable, unlike the fixed-size list
	 * from Arrays.asList.
	 */
	private static Transaction transaction(TransactionPriority priority, Object... tasks) {
		return new Transaction(new ArrayList<>(Arrays.asList(tasks)), priority, "test", 1, null);
	}

	@Test
	public void emptyManagerHasNoTask() {
		assertNull(manager.getNextTask());
		assertTrue(manager.isIdle());
	}

	@Test
	public void runsByPriorityThenId() {
		// Only the first transaction into an idle manager returns true; later ones are queued and
		// return false.
		assertTrue(manager.addTransaction(transaction(TransactionPriority.NON_PERMANENT_LISTENER, "a")));
		assertFalse(manager.addTransaction(transaction(TransactionPriority.BACKGROUND, "b")));
		assertFalse(manager.addTransaction(transaction(TransactionPriority.NON_PERMANENT_LISTENER, "c1", "c2")));
		List<Object> order = new ArrayList<>();
		for (Object task; (task = manager.getNextTask()) != null;) {
			order.add(task);
			// True only when the current task was the transaction's last, which is when
			// finishTransaction must follow.
			if (manager.taskFinishedSuccessfully()) {
				manager.finishTransaction();
			}
		}
		// Both NON_PERMANENT_LISTENER transactions run first, in the order they were added, and
		// BACKGROUND runs last.
		assertEquals(Arrays.asList("a", "c1", "c2", "b"), order);
		assertTrue(manager.isIdle());
	}

	@Test
	public void fastLaneSuspendsTheCurrentTaskAndResumesItAfter() {
		manager.setTransactionManagerUtil(util);
		manager.addTransaction(transaction(TransactionPriority.NON_PERMANENT_LISTENER, "slow1", "slow2"));
		assertEquals("slow1", manager.getNextTask());

		// An AS_SOON_AS_POSSIBLE transaction returns true even while slow1 is running: the manager
		// suspends slow1, then cancels the transaction timer.
		assertTrue(manager.addTransaction(transaction(TransactionPriority.AS_SOON_AS_POSSIBLE, "fast")));
		assertEquals(Arrays.asList("suspend slow1", "cancel"), calls);
		assertEquals("fast", manager.getNextTask());
		assertTrue(manager.taskFinishedSuccessfully());
		manager.finishTransaction();

		assertEquals("slow1", manager.getNextTask());
		// The third recorded call shows that slow1 was restarted rather than started again.
		assertEquals("restart slow1", calls.get(2));
		// False because slow2 is still pending in the resumed transaction.
		assertFalse(manager.taskFinishedSuccessfully());
		assertEquals("slow2", manager.getNextTask());
	}

	@Test
	public void retriesATaskAtMostFourTimes() {
		Transaction transaction = transaction(TransactionPriority.AS_SOON_AS_POSSIBLE, "task", "next");
		manager.addTransaction(transaction);
		assertEquals("task", manager.getNextTask());
		// The same task comes back after each of four retries, and a fifth retry is refused.
		for (int retry = 1; retry <= 4; retry++) {
			assertTrue(manager.retryTask(transaction.getTransactionID()));
			assertEquals("task", manager.getNextTask());
		}
		assertFalse(manager.retryTask(transaction.getTransactionID()));
	}

	@Test
	public void declinesTransactionsDuringALiveUpdate() {
		manager.setTransactionManagerUtil(util);
		manager.setLiveUpdateInProgress(true);
		decline = true;
		// Declined at once, so the transaction is never queued and there is no next task.
		assertFalse(manager.addTransaction(transaction(TransactionPriority.AS_SOON_AS_POSSIBLE, "task")));
		assertEquals(Arrays.asList("declined"), calls);
		assertNull(manager.getNextTask());
	}
}
