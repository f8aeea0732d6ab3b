package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.ITransactionManagerUtil;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.GetInclusionDataCommand;
import de.eq3.cbcs.hmipcommand.ICallbackTask;
import de.eq3.cbcs.hmipcommand.ICommand;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.hmipcommand.SendInclusionAcceptWithLocalKey;
import de.eq3.cbcs.lib.communicationadapter.BurstMode;
import de.eq3.cbcs.lib.communicationadapter.ICommunicationAdapter;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HomeMaticIPTRXCommAdapter;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.framehandling.HMIPApplicationFrameDuplicationChecker;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerResponseDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.EnsuresCondition;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDutyCycleNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Promise;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

/**
 * Runs the transactions of the access point through its radio module. It opens the module (Radio.SGTIN, Radio.Address),
 * creates and saves the access point if none was saved, and then, woken by a StartWorkerDTO on rf.out.hmip, carries out
 * the next task of the access point's TransactionManager: a frame (SendFrameCommand) is sent through the module, the
 * other commands go to the hooks by their CommandTypes, an ICallbackTask is run. A task is done when the module
 * acknowledged it ({@link ICommunicationAdapter#MODULE_ANSWER_ADDRESS}) and, for a frame that expects one, the device's
 * ANSWER has settled it (HMIPApplicationHandler, which wakes the writer again). A task that times out or that the device
 * did not answer is retried (TransactionManager allows 4 retries); then, or on a NAK, the transaction is aborted and its
 * caller gets RESPONSE_NAK.
 */
@WaitForCondition("persistent.data.loaded")
@EnsuresCondition("connector.open")
public abstract class HMIPAbstractWriterWorker extends AbstractVerticle implements ITransactionManagerUtil {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(HMIPAbstractWriterWorker.class);

	/**
	 * Milliseconds between the idle polls set up in start.
	 */
	private static final long IDLE_CHECK_INTERVAL = 1000;

	private ShareableHMIPAccessPoint accessPoint;
	private ICommunicationAdapter adapter;
	/** the task being carried out, null if none */
	private volatile Object taskInWork;
	/**
	 * -1 until the first timer is set; cancelling an unknown id in Vert.x only returns false.
	 */
	private volatile long timerId = -1;

	@Override
	public void start(Promise<Void> startPromise) {
		// The defaults apply only when the properties are unset; the address is stored upper-case.
		String id = ServiceProperties.get("Radio.SGTIN", "3014F711A0001F5A4990A1C3");
		LocalMap<String, ShareableHMIPAccessPoint> accessPoints = vertx.sharedData().getLocalMap("devicemanagement.hmip.accesspoints");
		// An access point loaded before startup is reused; only a newly created one is saved.
		accessPoint = accessPoints.get(id);
		if (accessPoint == null) {
			accessPoint = new ShareableHMIPAccessPoint(id, ServiceProperties.get("Radio.Address", "0A1C30").toUpperCase());
			accessPoints.put(id, accessPoint);
			vertx.eventBus().send("persistence.hmip",
					new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_ACCESS_POINT, id).toJson());
		}
		// Set before any wake-up can arrive, so the manager can call back into this writer.
		accessPoint.getTransactionManager().setTransactionManagerUtil(this);
		adapter = new HomeMaticIPTRXCommAdapter();
		vertx.eventBus().consumer("rf.out.hmip", message -> process());
		// a transaction added while the manager turned idle finds no wake-up: look for work regularly
		vertx.setPeriodic(IDLE_CHECK_INTERVAL, timer -> {
			// Skipped while a task is in work, so the poll never starts a second one.
			if (taskInWork == null) {
				handleNextCommand(accessPoint, adapter);
			}
		});
		// Consumers are registered before open, so an answer sent while opening still reaches the
		// writer.
		vertx.eventBus().<JsonObject> consumer(ICommunicationAdapter.MODULE_ANSWER_ADDRESS, this::handleModuleAnswer);
		adapter.open(vertx, opened -> {
			if (opened.failed()) {
				startPromise.fail(opened.cause());
				return;
			}
			// connector.open is fulfilled only after a successful open; a failed open fails the
			// deployment.
			accessPoint.setConnected(true);
			Condition.fulfilled(this);
			startPromise.complete();
		});
	}

	@Override
	public void stop() {
		adapter.close();
	}

	/**
	 * Starts the next task if none is in work, else checks whether the frame in work is settled.
	 */
	private void process() {
		// Read once: taskInWork is volatile and may change between the checks.
		Object task = taskInWork;
		if (task == null) {
			handleNextCommand(accessPoint, adapter);
		} else if (task instanceof SendFrameCommand) {
			checkFrameDone((SendFrameCommand) task);
		}
	}

	/**
	 * Carries out the next task of the access point's transactions (the current one again after a retry).
	 */
	protected void handleNextCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter) {
		// The previous timeout is cancelled before a new task is taken.
		cancelTimer();
		TransactionManager transactionManager = ap.getTransactionManager();
		Object task = transactionManager.getNextTask();
		// Set even to null, which marks the writer idle for process and the poll.
		taskInWork = task;
		if (task == null) {
			return;
		}
		if (task instanceof ICallbackTask) {
			try {
				((ICallbackTask) task).execute(vertx);
			} catch (RuntimeException e) {
				logger.warn("AP {}: task of transaction {} failed", ap.getID(), transactionManager.getCurrentTransactionID(), e);
			}
			// A callback task counts as done even when it threw; the failure is only logged.
			taskDone();
			return;
		}
		ICommand command = (ICommand) task;
		logger.debug("AP {}: transaction {} task {}", ap.getID(), transactionManager.getCurrentTransactionID(), command);
		// The timeout checks identity, so the timer of a task already replaced does nothing.
		timerId = vertx.setTimer(command.getTimeoutInMilliseconds(), id -> {
			if (taskInWork == command) {
				logger.debug("AP {}: task {} timed out", ap.getID(), command);
				retry();
			}
		});
		// A command type not listed here leaves the task in work until its timeout retries it.
		switch (command.getCommunicationAdapterCommandType()) {
		case HM_SEND_PROTOCOL_FRAME:
			SendFrameCommand sendFrame = (SendFrameCommand) command;
			// Reset before each send, retries of the same command included.
			sendFrame.resetCommand();
			adapter.sendFrame(sendFrame.getData(), getBurstMode(sendFrame.getSentMode()), ap.getID(),
					transactionManager.getCurrentTransactionID());
			break;
		case HM_SEND_PROTOCOL_FRAME_ON_OTAU_INTERVAL:
			((SendFrameCommand) command).resetCommand();
			sendProtocolFrameOnOtauInterval(ap, adapter, command);
			break;
		case HM_ADD_LINK_PARTNER:
			addLinkPartner(ap, adapter, command);
			break;
		case HM_REMOVE_LINK_PARTNER:
			removeLinkPartner(ap, adapter, command);
			break;
		case HM_GET_INCLUSION_DATA:
			getInclusionData(ap, adapter, command);
			break;
		}
	}

	/**
	 * Cyclic-and-burst modes get the same burst as the plain burst modes; every other mode is sent
	 * plainly.
	 */
	private static BurstMode getBurstMode(ListenerMode mode) {
		switch (mode) {
		case SINGLE_BURST_LISTENER:
		case CYCLIC_AND_SINGLE_BURST_LISTENER:
			return BurstMode.Burst;
		case TRIPLE_BURST_LISTENER:
		case CYCLIC_AND_TRIPLE_BURST_LISTENER:
			return BurstMode.TrippleBurst;
		default:
			return BurstMode.Normal;
		}
	}

	private void handleModuleAnswer(Message<JsonObject> message) {
		JsonObject answer = message.body();
		// A missing duty cycle reads as 0; a notification is published only when the value
		// changes.
		float dutyCycle = answer.getFloat("accesspoint.dutycycle", 0f);
		if (dutyCycle != accessPoint.getDutyCycle()) {
			accessPoint.setDutyCycle(dutyCycle);
			vertx.eventBus().publish("backend.notification.hmip", new AccessPointDutyCycleNotificationDTO(accessPoint.getID(), "event", -1,
					BackendNotificationType.DUTY_CYCLE_EVENT, dutyCycle).toJson());
		}
		Object task = taskInWork;
		// An answer of another transaction, or with no command in work, only updates the duty
		// cycle; a missing id reads as 0.
		if (!(task instanceof ICommand)
				|| answer.getInteger("transaction.id", 0) != accessPoint.getTransactionManager().getCurrentTransactionID()) {
			return;
		}
		// Any status other than ACK or NO_ANSWER, NAK included, aborts the transaction without
		// retry.
		switch (answer.getString("status")) {
		case "ACK":
			// The frame may still wait for the device's answer; checkFrameDone decides.
			if (task instanceof SendFrameCommand) {
				((SendFrameCommand) task).setCoproSendSuccessfull();
				checkFrameDone((SendFrameCommand) task);
			} else {
				taskDone();
			}
			break;
		case "NO_ANSWER":
			retry();
			break;
		default:
			abortTransaction(accessPoint, adapter);
		}
	}

	private void checkFrameDone(SendFrameCommand command) {
		// Not settled yet: no module ACK, or an expected device answer has not come; the next
		// wake-up or the timeout decides.
		if (!command.isCoproSendSucessfull() || (command.isAnwerFrameExpected() && !command.isApplicationReceived())) {
			return;
		}
		// An unsuccessful device answer is a refusal: the transaction is aborted, not retried.
		if (!command.isAnwerFrameExpected() || command.isApplicationResponseSuccessfull()) {
			taskDone();
		} else {
			logger.debug("AP {}: the device refused {}", accessPoint.getID(), command);
			abortTransaction(accessPoint, adapter);
		}
	}

	/**
	 * The task in work is done: the next task, or the next transaction after the last one.
	 */
	private void taskDone() {
		cancelTimer();
		TransactionManager transactionManager = accessPoint.getTransactionManager();
		// true after the last task of the transaction, which is then finished.
		if (transactionManager.taskFinishedSuccessfully()) {
			transactionManager.finishTransaction();
		}
		handleNextCommand(accessPoint, adapter);
	}

	private void retry() {
		cancelTimer();
		TransactionManager transactionManager = accessPoint.getTransactionManager();
		// false once the retries are used up; the transaction is then aborted.
		if (transactionManager.retryTask(transactionManager.getCurrentTransactionID())) {
			handleNextCommand(accessPoint, adapter);
		} else {
			abortTransaction(accessPoint, adapter);
		}
	}

	/**
	 * Gives up the current transaction: its caller gets RESPONSE_NAK; the next transaction starts.
	 */
	protected void abortTransaction(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter) {
		cancelTimer();
		Transaction transaction = ap.getTransactionManager().getCurrentTransaction();
		// With no current transaction nobody is told, but finishTransaction and the next task
		// still run.
		if (transaction != null) {
			logger.debug("AP {}: transaction {} aborted", ap.getID(), transaction.getTransactionID());
			sendNak(transaction);
		}
		ap.getTransactionManager().finishTransaction();
		handleNextCommand(ap, adapter);
	}

	private void sendNak(Transaction transaction) {
		vertx.eventBus().publish("backend.notification.hmip", new AccessPointNotificationDTO(accessPoint.getID(),
				transaction.getCallerID(), transaction.getRequestID(), BackendNotificationType.RESPONSE_NAK).toJson());
	}

	private void cancelTimer() {
		vertx.cancelTimer(timerId);
	}

	/**
	 * Local inclusion data (KeyServer.Mode LOCAL): computed here like the radio module does and handed to
	 * keyserver.in.hmip.
	 */
	protected void getInclusionData(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command) {
		DeviceInclusionRequestFrame request = ((GetInclusionDataCommand) command).getInclusionRequest();
		InclusionKeyServerResponseDTO response = KeyServerWorker.createResponse(ap,
				KeyServerWorker.computeInclusionData(ap.getID(), request.getSGTIN(), request.getNonce(), request.getJoiningDeviceOTK()));
		// No inclusion data could be computed: the transaction is aborted and its caller gets
		// RESPONSE_NAK.
		if (response == null) {
			abortTransaction(ap, adapter);
			return;
		}
		vertx.eventBus().send("keyserver.in.hmip", response.toJson());
		// Done right after handing on; no module answer is awaited for local inclusion data.
		taskDone();
	}

	/**
	 * During a live update only transactions for the device being updated run.
	 */
	@Override
	public boolean mustBeDeclinedDuringActiveLiveUpdate(Transaction t) {
		// Compared ignoring case with each device address; a transaction with no devices matches
		// none and is declined.
		String address = ByteArrayUtils.getHexString(accessPoint.getTransactionManager().getLiveUpdateDeviceAddress());
		return t.getDevices().stream().noneMatch(device -> device.getAddress().equalsIgnoreCase(address));
	}

	@Override
	public void notifyTransactionDeclinedDuringActiveLiveUpdate(Transaction t) {
		sendNak(t);
	}

	/**
	 * A frame of a transaction that is not AS_SOON_AS_POSSIBLE can be interrupted (and sent again later).
	 */
	@Override
	public boolean isTransactionTaskSuspendable(Transaction t) {
		// Only frames can be interrupted; callback tasks and other commands never are.
		return t.getPriority() != TransactionPriority.AS_SOON_AS_POSSIBLE && t.getCurrentTransactionTask() instanceof SendFrameCommand;
	}

	/**
	 * Only sets a flag on the frame and always reports success.
	 */
	@Override
	public boolean suspendTransactionTask(Transaction t) {
		((SendFrameCommand) t.getCurrentTransactionTask()).setSuspendRequested(true);
		return true;
	}

	/**
	 * The interrupted frame is sent again as if new; an answer the device may have given to it meanwhile is no duplicate.
	 */
	@Override
	public void restartSuspendedTransactionTask(Transaction t) {
		SendFrameCommand command = (SendFrameCommand) t.getCurrentTransactionTask();
		command.setSuspendRequested(false);
		command.resetCommand();
		// A destination that is no known device skips the history cleanup.
		IDevice device = accessPoint.getDevice(ByteArrayUtils.getHexString(command.getFrame().getHeader().getDestination()));
		if (device != null && command.getFrame().getHeader() instanceof ApplicationHeader) {
			HMIPApplicationFrameDuplicationChecker checker = HMIPApplicationFrameDuplicationChecker.getInstance();
			// The checker is a single instance; its history is changed only while holding its
			// lock.
			synchronized (checker) {
				checker.removePossibleAnswerFromHistory(accessPoint.getID(), device.getID(), (ApplicationHeader) command.getFrame().getHeader());
			}
		}
	}

	@Override
	public void cancelTransactionTimer() {
		cancelTimer();
		// Cleared so the next wake-up or idle poll takes a new task.
		taskInWork = null;
	}

	// The radio module calls of the subclass: handleNextCommand dispatches those of the CommandTypes, no transaction
	// task sends the others.

	protected abstract void addLinkPartner(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void removeLinkPartner(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void setAddress(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void getConnectionData(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void exececuteCommadapterFactoryResetCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void exececuteCommadapterGetDutyCycleCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void exececuteCommadapterGetCarrierSenseCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void exececuteCommadapterGetDefaultIpCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void sendProtocolFrameOnOtauInterval(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void cancelOtauInterval(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void sendInclusionAcceptWithLocalKey(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, SendInclusionAcceptWithLocalKey command);

	protected abstract void disconnectAccessPoint(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);
}
