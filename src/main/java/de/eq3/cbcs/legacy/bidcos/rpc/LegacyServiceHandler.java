package de.eq3.cbcs.legacy.bidcos.rpc;

import de.eq3.cbcs.devicemanagement.HMIPAccessPoint;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.AccessPointUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.DeviceUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.MetadataUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.NotificationUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.ShareableResponseQueue;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.VirtualRemoteControl;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.LinkInfo;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.LinkShortInfo;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.INotificationDTO;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The HmIP-RF legacy API as HomeMatic clients call it over XML-RPC; each method is a thin call into DeviceUtil or,
 * for the addresses of the virtual remote control (when enabled), into VirtualRemoteControl.
 * <p>
 * Calls the devices answer take a request id, put a ShareableResponseQueue under it into "legacy.response.queue"
 * (LegacyNotificationHandler fills it), send, and wait for the answers: 30 s, 120 s for a device that is no permanent
 * listener. UNKNOWN_DEVICE, INVALID_CHANNEL, TRANSMISSION_PENDING and RESPONSE_NAK answers become faults, like every
 * exception (NotificationUtil).
 */
public class LegacyServiceHandler {

	/**
	 * Static, so every handler instance shares it; ids key the shared queue map and must not
	 * collide.
	 */
	private static final AtomicInteger nextRequestId = new AtomicInteger();
	/**
	 * An answer of one of these types ends the waiting with a fault, even if more answers were
	 * expected.
	 */
	private static final EnumSet<BackendNotificationType> ERRORS = EnumSet.of(BackendNotificationType.UNKNOWN_DEVICE,
			BackendNotificationType.INVALID_CHANNEL, BackendNotificationType.TRANSMISSION_PENDING, BackendNotificationType.RESPONSE_NAK);

	private final Vertx vertx;
	private final LocalMap<Integer, ShareableResponseQueue> queues;
	private final VirtualRemoteControl vrc;

	public LegacyServiceHandler(Vertx vertx) throws AccessPointNotFoundException {
		this.vertx = vertx;
		// Shared with LegacyNotificationHandler, which fills the queue registered under each
		// request id.
		this.queues = vertx.sharedData().getLocalMap("legacy.response.queue");
		// The cast requires the first master access point to be an HMIPAccessPoint; otherwise
		// construction fails with ClassCastException.
		HMIPAccessPoint accessPoint = (HMIPAccessPoint) AccessPointUtil.getFirstMasterAccessPoint(vertx);
		this.vrc = new VirtualRemoteControl(accessPoint.getID(), accessPoint.getAddress(), vertx);
		if (vrc.isVirtualRemoteControlEnabled()) {
			// Put into the shared map only when enabled, so a lookup under
			// VERTX_VRC_MAP_KEY_INSTANCE finds nothing otherwise.
			vertx.sharedData().getLocalMap(VirtualRemoteControl.VERTX_VRC_MAP_IDENTIFIER).put(VirtualRemoteControl.VERTX_VRC_MAP_KEY_INSTANCE, vrc);
		}
	}

	/**
	 * Unregisters the client at url.
	 */
	@RpcMethod
	public void init(String url) {
		init(url, "");
	}

	/**
	 * Registers the client at url under interfaceId (InterfaceInitializer); an empty id unregisters it.
	 */
	@RpcMethod
	public void init(String url, String interfaceId) {
		vertx.eventBus().send("legacy.interface.registration", new JsonObject().put("url", url).put("interfaceId", interfaceId));
	}

	@RpcMethod
	public Object[] listDevices() {
		List<DeviceDescription> devices = call(() -> DeviceUtil.listDevices(vertx));
		if (vrc.isVirtualRemoteControlEnabled()) {
			// The list from DeviceUtil must accept additions; the remote control's device and
			// channels are appended after the real devices.
			devices.add(vrc.getDeviceDescription());
			devices.addAll(vrc.getChannelDescriptions());
		}
		return devices.toArray();
	}

	@RpcMethod
	public DeviceDescription getDeviceDescription(String address) {
		if (isVrc(address)) {
			return vrc.getDeviceDescription(address);
		}
		// The + 1 offsets the channel index into the list; an index past its end throws, and call
		// turns that into a fault.
		return call(() -> DeviceUtil.getDeviceDescriptions(address, vertx).get(DeviceUtil.getChannelIndex(address) + 1));
	}

	@RpcMethod
	public RpcStruct getParamsetDescription(String address, String paramsetType) {
		return isVrc(address) ? vrc.getParamsetDescription(address, paramsetType)
				: call(() -> DeviceUtil.getParamsetDescription(address, paramsetType, vertx));
	}

	@RpcMethod
	public String getParamsetId(String address, String paramsetType) {
		// Both branches run inside call, so an exception from either becomes an
		// RpcRemoteException.
		return call(() -> isVrc(address) ? vrc.getParamsetId(address, paramsetType) : DeviceUtil.getParamsetID(address, paramsetType, vertx));
	}

	@RpcMethod
	public RpcStruct getParamset(String address, String paramsetKey) {
		return getParamset(address, paramsetKey, 0);
	}

	/**
	 * @param mode 1: each value as UndefinedValue
	 */
	@RpcMethod
	public RpcStruct getParamset(String address, String paramsetKey, int mode) {
		if (isVrc(address)) {
			// The remote control's own address is answered with an empty struct, without asking
			// any device.
			return new RpcStruct();
		}
		JsonObject answer = request(address, id -> {
			// A paramsetKey matching the remote control's id is served by it; false from it means
			// the key is unknown.
			if (!isVrc(paramsetKey)) {
				DeviceUtil.getParameterSet(address, paramsetKey, id, vertx);
			} else if (!vrc.getParamset(address, paramsetKey, id, vertx)) {
				throw NotificationUtil.getUnknownParamsetRpcRemoteException(paramsetKey);
			}
			// Exactly one answer is awaited; request returns it for the values read below.
			return 1;
		});
		RpcStruct values = new RpcStruct();
		INotificationDTO notification = NotificationUtil.getNotificationDTO(answer);
		// Any other answer type leaves values empty, and the empty struct is still converted.
		if (notification instanceof DeviceChannelValuesNotificationDTO) {
			DeviceChannelValuesNotificationDTO channelValues = (DeviceChannelValuesNotificationDTO) notification;
			for (String key : channelValues.getDeviceParameterKeys()) {
				values.put(key, channelValues.getDeviceParameter(key));
			}
		}
		// Only mode 1 yields UndefinedValues; every other mode, 0 included, converts the values.
		return call(() -> mode == 1 ? DeviceUtil.getUndefinedValueParamset(address, paramsetKey, values, vertx)
				: DeviceUtil.convertValues(address, paramsetKey, values, vertx));
	}

	@RpcMethod
	public void putParamset(String address, String paramsetKey, RpcStruct paramset) {
		if (isVrc(address)) {
			// Handled locally with a fresh id but no queue and no waiting; the boolean result is
			// dropped here.
			call(() -> vrc.putParamset(address, paramsetKey, paramset, nextRequestId(), vertx));
			return;
		}
		request(address, id -> {
			if (!isVrc(paramsetKey)) {
				DeviceUtil.putParameterSet(address, paramsetKey, paramset, id, vertx);
			} else if (!vrc.putParamset(address, paramsetKey, paramset, id, vertx)) {
				throw NotificationUtil.getUnknownParamsetRpcRemoteException(paramsetKey);
			}
			return 1;
		});
	}

	@RpcMethod
	public Object getValue(String address, String valueKey) {
		return getValue(address, valueKey, 0);
	}

	/**
	 * @param mode 1: the value as UndefinedValue
	 */
	@RpcMethod
	public Object getValue(String address, String valueKey, int mode) {
		return isVrc(address) ? vrc.getValue(address, valueKey, mode) : call(() -> DeviceUtil.getValue(address, valueKey, mode, vertx));
	}

	@RpcMethod
	public void setValue(String address, String valueKey, Object value) {
		// For a held-back value the send returns 0, so request awaits nothing and returns null at
		// once.
		if (isVrc(address)) {
			call(() -> {
				vrc.setValue(address, valueKey, value, nextRequestId(), vertx);
				return null;
			});
			return;
		}
		// DeviceUtil holds a value back (sends nothing) until the values that belong with it are set too
		request(address, id -> DeviceUtil.setValue(address, valueKey, value, id, vertx) ? 1 : 0);
	}

	@RpcMethod
	public void addLink(String sender, String receiver) {
		addLink(sender, receiver, "", "");
	}

	@RpcMethod
	public void addLink(String sender, String receiver, String name, String description) {
		try {
			// The wait time follows the sender's listener mode; either end being the remote
			// control routes the whole link to it.
			request(sender, id -> isVrc(sender) || isVrc(receiver) ? vrc.addLink(sender, receiver, name, description, id, vertx)
					: DeviceUtil.addLink(sender, receiver, name, description, id, vertx));
		} catch (RpcRemoteException e) {
			// a link to a device that is not a permanent listener is created, its transmission pending
			if (e.getFaultCode() == -10) {
				// Fault -10 means the link exists though pending, so its name and description are
				// stored before the fault goes on.
				setLinkInfo(sender, receiver, name, description);
			}
			throw e;
		}
		// Stored only after the link was made; any other fault skips this.
		setLinkInfo(sender, receiver, name, description);
	}

	@RpcMethod
	public void removeLink(String sender, String receiver) {
		request(sender, id -> isVrc(sender) || isVrc(receiver) ? vrc.removeLink(sender, receiver, id, vertx)
				: DeviceUtil.removeLink(sender, receiver, id, vertx));
	}

	@RpcMethod
	public LinkInfo[] getLinks(String address) {
		return getLinks(address, 0);
	}

	/**
	 * @param address a device or channel, "" for all links
	 */
	@RpcMethod
	public LinkInfo[] getLinks(String address, int flags) {
		// The remote control's address also takes the all-links path and is filtered down to links
		// touching it.
		boolean all = address.isEmpty() || isVrc(address);
		LinkInfo[] links = all ? DeviceUtil.getAllLinks(flags, vertx, vrc) : call(() -> DeviceUtil.getLinks(address, flags, vertx, vrc));
		vrc.patchLinks(links);
		// The empty address keeps every link; otherwise a link stays if either end belongs to the
		// address.
		return all ? Arrays.stream(links).filter(link -> address.isEmpty() || isPart(address, link.getSender())
				|| isPart(address, link.getReceiver())).toArray(LinkInfo[]::new) : links;
	}

	@RpcMethod
	public String[] getLinkPeers(String address) {
		return call(() -> vrc.getLinkPeers(address, vertx));
	}

	@RpcMethod
	public LinkShortInfo getLinkInfo(String sender, String receiver) {
		return call(() -> isVrc(sender) || isVrc(receiver) ? vrc.getLinkInfo(sender, receiver, vertx)
				: DeviceUtil.getLinkInfo(sender, receiver, vertx));
	}

	@RpcMethod
	public void setLinkInfo(String sender, String receiver, String name, String description) {
		call(() -> {
			if (isVrc(sender) || isVrc(receiver)) {
				vrc.setLinkInfo(sender, receiver, name, description, vertx);
			} else {
				DeviceUtil.setLinkInfo(sender, receiver, name, description, vertx);
			}
			return null;
		});
	}

	@RpcMethod
	public Object getMetadata(String objectId, String dataId) {
		// null means no such entry and becomes the unknown-value fault, so a stored null cannot be
		// told from a missing one.
		Object value = MetadataUtil.getMetaData(objectId, dataId);
		if (value == null) {
			throw NotificationUtil.getUnknownParameterValueRpcRemoteException(dataId, false);
		}
		return value;
	}

	@RpcMethod
	public void setMetadata(String objectId, String dataId, Object value) {
		MetadataUtil.setMetaData(objectId, dataId, value);
	}

	/**
	 * @param flags DeviceUtil.DELETE_FLAG_FORCE: excluded without asking the device when it is unreachable
	 */
	@RpcMethod
	public void deleteDevice(String address, int flags) {
		call(() -> {
			// Not through request: the exclusion is started without waiting for the device's
			// answer.
			DeviceUtil.excludeDevice(address, flags, nextRequestId(), vertx, true);
			return null;
		});
	}

	/**
	 * @return whether the device was ready for the update, which is then started
	 */
	@RpcMethod
	public boolean installFirmware(String address) {
		return call(() -> {
			// A device not ready gives false and no update is started; this is no fault.
			if (!DeviceUtil.isUpdateInstallable(address, vertx)) {
				return false;
			}
			DeviceUtil.installUpdate(address, nextRequestId(), vertx);
			return true;
		});
	}

	/**
	 * Starts the update of wired devices of one type.
	 */
	@RpcMethod
	public boolean updateFirmware(String[] devices) {
		return call(() -> {
			// The wired devices are prepared together first, then each gets its own request id;
			// the first exception stops the rest and becomes a fault.
			DeviceUtil.updateWiredDevices(devices, vertx);
			for (String device : devices) {
				DeviceUtil.installUpdate(device, nextRequestId(), vertx);
			}
			return true;
		});
	}

	/**
	 * A used value makes the channel report to the central device (central link), created once.
	 *
	 * @return whether a central link is being created
	 */
	@RpcMethod
	public boolean reportValueUsage(String address, String valueId, int refCounter) {
		// Evaluated left to right: a count of 0 or less, or a remote control address, returns
		// false without calling DeviceUtil.
		return refCounter > 0 && !isVrc(address) && call(() -> DeviceUtil.createCentralLink(address, nextRequestId(), vertx));
	}

	private boolean isVrc(String address) {
		// While the remote control is disabled this is false for every address, so all calls go to
		// DeviceUtil.
		return vrc.isVirtualRemoteControlEnabled() && vrc.isIdMatching(address);
	}

	private static boolean isPart(String address, String linkEnd) {
		// A device address matches ends on any of its channels: device D matches D + separator +
		// 3, but not D itself; a channel must match exactly.
		return DeviceUtil.isDevice(address) ? linkEnd.startsWith(address + DeviceUtil.ADDRESS_SEPERATOR) : linkEnd.equals(address);
	}

	private static int nextRequestId() {
		// Wraps from Integer.MAX_VALUE to 0 rather than going negative; an id repeats only after
		// 2^31 requests.
		return nextRequestId.getAndUpdate(id -> id == Integer.MAX_VALUE ? 0 : id + 1);
	}

	/**
	 * Sends with a new request id and waits for the answers.
	 *
	 * @param address the device whose listener mode sets the time to wait
	 * @return the last answer, null when none was awaited
	 */
	private JsonObject request(String address, Send send) {
		int requestId = nextRequestId();
		ShareableResponseQueue queue = new ShareableResponseQueue();
		// Registered before sending, so an answer that arrives at once finds its queue.
		queues.put(requestId, queue);
		try {
			int answers = send.run(requestId);
			// The deadline starts after sending and covers all answers together, not each one.
			long deadline = System.currentTimeMillis() + timeout(address);
			JsonObject answer = null;
			// A count of 0 skips the loop: nothing is awaited and null is returned.
			for (int i = 0; i < answers; i++) {
				// The remaining time shrinks with each answer already taken.
				answer = queue.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (answer == null) {
					// A missing answer is fault -1; the same text serves as message and fault
					// string.
					throw new RpcRemoteException("No answer from " + address, "No answer from " + address, -1);
				}
				if (ERRORS.contains(NotificationUtil.getNotificationDTO(answer).getNotificationType())) {
					throw NotificationUtil.getRpcRemoteException(answer);
				}
			}
			return answer;
		} catch (Exception e) {
			// Also catches the RpcRemoteExceptions thrown above; what the caller gets is what
			// NotificationUtil makes of them.
			throw NotificationUtil.getRpcRemoteException(e);
		} finally {
			// Always removed, so an answer arriving later for this id finds no queue.
			queues.remove(requestId);
		}
	}

	private long timeout(String address) {
		try {
			// 120 s for a device that is no permanent listener, 30 s otherwise; a failed lookup
			// falls back to 30 s.
			return DeviceUtil.isDeviceNonPermanentListener(address, vertx) ? 120_000 : 30_000;
		} catch (Exception e) {
			return 30_000;
		}
	}

	/**
	 * Every exception, checked or unchecked, leaves as the fault NotificationUtil builds from it.
	 */
	private static <T> T call(Call<T> call) {
		try {
			return call.run();
		} catch (Exception e) {
			throw NotificationUtil.getRpcRemoteException(e);
		}
	}

	private interface Call<T> {
		T run() throws Exception;
	}

	private interface Send {
		/**
		 * @return the number of answers to wait for
		 */
		int run(int requestId) throws Exception;
	}
}
