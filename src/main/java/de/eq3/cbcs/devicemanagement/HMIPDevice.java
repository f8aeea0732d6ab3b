/*
 * Keeps the state of one HmIP device: identity, listener mode, inclusion and firmware update
 * states, counters, and one HMIPChannel per channel description of its type, built in the
 * constructor. toJson saves this state, and load restores it, restores the channels by position
 * and then recomputes the link-pending flag from the restored link partners. Firmware versions are
 * held as one int packed as major << 16 | minor << 8 | patch and saved as "major.minor.patch"
 * strings. The mutable fields are volatile or atomic, so a read from another thread sees the
 * latest single write.
 */
package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.devicedescription.ChannelDescription;
import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicedescription.HMIPDeviceDescription;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HmIP device of an access point: id (SGTIN, hex), radio address (hex), device type, listener mode, firmware and
 * update states, inclusion state and its channels (one per channel of the type's description). A device whose
 * listener mode is a permanent one is reachable at any time; the others take commands only when they wake up.
 */
public abstract class HMIPDevice implements IDevice {

	private final IAccessPoint accessPoint;
	private final String id;
	private final String address;
	private final DeviceType deviceType;
	private final ListenerMode listenerMode;
	/**
	 * Position i holds the channel built from the i-th channel description; getChannel and load
	 * both rely on this order.
	 */
	private final ArrayList<IChannel> channelList = new ArrayList<>();
	/**
	 * A newly built device starts as ACCEPTED, while load falls back to INCLUDED when the saved
	 * state has no inclusionState.
	 */
	private volatile InclusionState inclusionState = InclusionState.ACCEPTED;
	/**
	 * Packed as major << 16 | minor << 8 | patch, so version 1.2.3 is 66051; within this class
	 * only load sets it.
	 */
	private volatile int firmwareVersion;
	private volatile int availableFirmwareVersion;
	private volatile int deliveringFirmwareVersion;
	private volatile HMIPDeviceFirmwareUpdateState updateState = HMIPDeviceFirmwareUpdateState.UP_TO_DATE;
	private volatile HMIPDeviceFirmwareLiveUpdateState liveUpdateState = HMIPDeviceFirmwareLiveUpdateState.UP_TO_DATE;
	private volatile byte updateID;
	private volatile boolean firmwareUpdatePending;
	/**
	 * Atomic so that concurrent calls to incrementOtauErrorCount lose no counts.
	 */
	private final AtomicInteger otauErrorCount = new AtomicInteger();
	/**
	 * Defaults to the construction time; load keeps this value when the saved state has no
	 * firstInclusionTimestamp.
	 */
	private volatile long firstInclusionTimestamp = System.currentTimeMillis();
	/**
	 * Like securityCounter below, set within this class only by load, with 0 when the saved state
	 * omits it.
	 */
	private volatile long lastCyclicInfoTelegramTimestamp;
	private volatile int securityCounter;
	/**
	 * Cached result of updateLinkConfigPending; it changes only when that method runs, not when a
	 * link partner's state is set.
	 */
	private volatile boolean linkConfigPending;

	protected HMIPDevice(IAccessPoint accessPoint, String id, String address, DeviceType deviceType,
			ListenerMode listenerMode) {
		this.accessPoint = accessPoint;
		this.id = id;
		this.address = address;
		this.deviceType = deviceType;
		this.listenerMode = listenerMode;
		// Channels are created in description order before any load, so a loaded device always has
		// exactly its type's channels.
		for (ChannelDescription channel : deviceType.getDeviceDescription().getChannelDescriptionList()) {
			channelList.add(new HMIPChannel(channel));
		}
	}

	/**
	 * @return the device as saved: {"id", "address", "type" (device type label), "listenerMode", "inclusionState",
	 *         "firmwareVersion", "availableFirmwareVersion", "deliveringFirmwareVersion" ("major.minor.patch"),
	 *         "updateState", "liveUpdateState", "updateId", "firmwareUpdatePending", "otauErrorCount",
	 *         "firstInclusionTimestamp", "lastCyclicInfoTelegramTimestamp", "securityCounter", "channels" (per
	 *         channel index, see HMIPChannel)}
	 */
	public JsonObject toJson() {
		JsonArray channels = new JsonArray();
		for (IChannel channel : channelList) {
			channels.add(((HMIPChannel) channel).toJson());
		}
		// updateID is widened to int with its sign, so the byte 0xF0 is saved as -16; load's
		// byteValue restores the same byte.
		return new JsonObject().put("id", id).put("address", address).put("type", deviceType.getLabel())
				.put("listenerMode", listenerMode.name()).put("inclusionState", inclusionState.name())
				.put("firmwareVersion", toVersionString(firmwareVersion))
				.put("availableFirmwareVersion", toVersionString(availableFirmwareVersion))
				.put("deliveringFirmwareVersion", toVersionString(deliveringFirmwareVersion))
				.put("updateState", updateState.name()).put("liveUpdateState", liveUpdateState.name())
				.put("updateId", (int) updateID).put("firmwareUpdatePending", firmwareUpdatePending)
				.put("otauErrorCount", otauErrorCount.get()).put("firstInclusionTimestamp", firstInclusionTimestamp)
				.put("lastCyclicInfoTelegramTimestamp", lastCyclicInfoTelegramTimestamp)
				.put("securityCounter", securityCounter).put("channels", channels);
	}

	/**
	 * Takes the saved state (see toJson); fields left out keep their defaults, an included device at 0.0.0.
	 */
	protected void load(JsonObject json) {
		// Missing keys take the defaults shown; a saved enum name that is not a constant makes
		// valueOf throw IllegalArgumentException.
		inclusionState = InclusionState.valueOf(json.getString("inclusionState", "INCLUDED"));
		firmwareVersion = toVersion(json.getString("firmwareVersion", "0.0.0"));
		availableFirmwareVersion = toVersion(json.getString("availableFirmwareVersion", "0.0.0"));
		deliveringFirmwareVersion = toVersion(json.getString("deliveringFirmwareVersion", "0.0.0"));
		// The fallback is the field's current value, so a device loaded without updateState keeps
		// UP_TO_DATE from construction.
		updateState = HMIPDeviceFirmwareUpdateState.valueOf(json.getString("updateState", updateState.name()));
		liveUpdateState = HMIPDeviceFirmwareLiveUpdateState.valueOf(json.getString("liveUpdateState",
				liveUpdateState.name()));
		// byteValue keeps only the low 8 bits, so a saved 300 becomes 44.
		updateID = json.getInteger("updateId", 0).byteValue();
		firmwareUpdatePending = json.getBoolean("firmwareUpdatePending", false);
		otauErrorCount.set(json.getInteger("otauErrorCount", 0));
		firstInclusionTimestamp = json.getLong("firstInclusionTimestamp", firstInclusionTimestamp);
		lastCyclicInfoTelegramTimestamp = json.getLong("lastCyclicInfoTelegramTimestamp", 0L);
		securityCounter = json.getInteger("securityCounter", 0);
		JsonArray channels = json.getJsonArray("channels", new JsonArray());
		// Channels are restored by position, up to the shorter of the saved array and the channel
		// list; extra saved entries are ignored and channels without an entry keep their empty
		// state.
		for (int i = 0; i < Math.min(channels.size(), channelList.size()); i++) {
			((HMIPChannel) channelList.get(i)).load(channels.getJsonObject(i));
		}
		// Must follow the channel loop, since the flag is derived from the link partner states the
		// channels have just restored.
		updateLinkConfigPending();
	}

	private static String toVersionString(int version) {
		// The minor and patch parts are masked to 8 bits and the major part is the rest; for
		// example, 0x010203 gives "1.2.3".
		return String.format("%d.%d.%d", version >> 16, (version >> 8) & 0xFF, version & 0xFF);
	}

	private static int toVersion(String version) {
		// Needs at least three dot-separated decimal parts: fewer make the array access throw, and
		// non-numbers make parseInt throw. Minor and patch must stay within 0 to 255 to read back
		// the same, since they are not masked before the OR.
		String[] parts = version.split("\\.");
		return Integer.parseInt(parts[0]) << 16 | Integer.parseInt(parts[1]) << 8 | Integer.parseInt(parts[2]);
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getAddress() {
		return address;
	}

	/**
	 * @return the channel, or null if the device has no channel of that index
	 */
	@Override
	public IChannel getChannel(int index) {
		// The bounds check returns null instead of throwing for a negative or too large index.
		return index >= 0 && index < channelList.size() ? channelList.get(index) : null;
	}

	@Override
	public ArrayList<IChannel> getChannelList() {
		return channelList;
	}

	@Override
	public DeviceType getDeviceType() {
		return deviceType;
	}

	@Override
	public HMIPDeviceDescription getDeviceDescription() {
		return deviceType.getDeviceDescription();
	}

	@Override
	public IAccessPoint getAccessPoint() {
		return accessPoint;
	}

	@Override
	public ListenerMode getListenerMode() {
		return listenerMode;
	}

	@Override
	public boolean isReachable() {
		// Depends only on the listener mode, which is fixed at construction, so the result never
		// changes for a device.
		return !listenerMode.isNonPermanentListener();
	}

	@Override
	public InclusionState getInclusionState() {
		return inclusionState;
	}

	@Override
	public void setInclusionState(InclusionState state) {
		this.inclusionState = state;
	}

	/**
	 * @return whether a link change or link configuration is still to be transmitted (as of the last
	 *         updateLinkConfigPending)
	 */
	@Override
	public boolean isAnyConfigurationTransmissionPending() {
		return linkConfigPending;
	}

	/**
	 * Recomputes the pending flag from the states of the link partners of all channels.
	 */
	@Override
	public void updateLinkConfigPending() {
		// A device counts as pending as soon as any link partner on any channel has a non-null
		// LinkState; a device without link partners gives false.
		linkConfigPending = channelList.stream()
				.anyMatch(channel -> channel.getLinkPartners().stream().anyMatch(partner -> partner.getState() != null));
	}

	@Override
	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	@Override
	public int getAvailableFirmwareVersion() {
		return availableFirmwareVersion;
	}

	public void setAvailableFirmwareVersion(int version) {
		this.availableFirmwareVersion = version;
	}

	public int getDeliveringFirmwareVersion() {
		return deliveringFirmwareVersion;
	}

	public void setDeliveringFirmwareVersion(int version) {
		this.deliveringFirmwareVersion = version;
	}

	@Override
	public HMIPDeviceFirmwareUpdateState getUpdateState() {
		return updateState;
	}

	public void setUpdateState(HMIPDeviceFirmwareUpdateState state) {
		this.updateState = state;
	}

	public HMIPDeviceFirmwareLiveUpdateState getLiveUpdateState() {
		return liveUpdateState;
	}

	public void setLiveUpdateState(HMIPDeviceFirmwareLiveUpdateState state) {
		this.liveUpdateState = state;
	}

	public byte getUpdateID() {
		return updateID;
	}

	public void setUpdateID(byte updateId) {
		this.updateID = updateId;
	}

	public boolean isFirmwareUpdatePending() {
		return firmwareUpdatePending;
	}

	public void setFirmwareUpdatePending(boolean pending) {
		this.firmwareUpdatePending = pending;
	}

	public int getOtauErrorCount() {
		return otauErrorCount.get();
	}

	public void setOtauErrorCount(int count) {
		otauErrorCount.set(count);
	}

	public void incrementOtauErrorCount() {
		// Atomic increment; setOtauErrorCount replaces the count outright, for example with the
		// saved value on load.
		otauErrorCount.incrementAndGet();
	}

	@Override
	public long getLastCyclicInfoTelegramTimestamp() {
		return lastCyclicInfoTelegramTimestamp;
	}

	@Override
	public long getFirstInclusionTimestamp() {
		return firstInclusionTimestamp;
	}

	@Override
	public int getSecurityCounter() {
		return securityCounter;
	}
}
