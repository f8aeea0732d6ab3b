package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;
import io.vertx.core.json.JsonObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HmIP access point: id (SGTIN, hex), radio address (hex), its devices by device id, its transaction manager,
 * the application sequence number of the frames it sends, duty cycle, connection state and the inclusion whitelist
 * (device id -&gt; InclusionMetadata) of the devices that may be taught in. It routes no frames through routers.
 */
public abstract class HMIPAccessPoint implements IAccessPoint {

	private final String id;
	private final String address;
	private final ConcurrentHashMap<String, HMIPDevice> deviceMap = new ConcurrentHashMap<>();
	private final TransactionManager transactionManager = new TransactionManager();
	private final ConcurrentHashMap<String, InclusionMetadata> inclusionWhiteList = new ConcurrentHashMap<>();
	private final AtomicInteger applicationSequenceNumber = new AtomicInteger();
	private volatile float dutyCycle;
	private volatile boolean connected;

	protected HMIPAccessPoint(String id, String address) {
		this.id = id;
		this.address = address;
	}

	/**
	 * @return the access point as saved: {"id", "address", "whitelist": {device id: {"keyMode" (InclusionKeyMode),
	 *         "type" (device type label)}}}
	 */
	public JsonObject toJson() {
		JsonObject whiteList = new JsonObject();
		inclusionWhiteList.forEach((deviceId, metadata) -> whiteList.put(deviceId, new JsonObject()
				.put("keyMode", metadata.getKeyMode().name()).put("type", metadata.getDeviceTypeLabel())));
		return new JsonObject().put("id", id).put("address", address).put("whitelist", whiteList);
	}

	/**
	 * Takes the saved whitelist (see toJson); a missing keyMode means VIA_DEVICE_LOCAL_KEY.
	 */
	protected void load(JsonObject json) {
		JsonObject whiteList = json.getJsonObject("whitelist", new JsonObject());
		for (String deviceId : whiteList.fieldNames()) {
			JsonObject metadata = whiteList.getJsonObject(deviceId);
			inclusionWhiteList.put(deviceId, new InclusionMetadata(
					InclusionKeyMode.valueOf(metadata.getString("keyMode", "VIA_DEVICE_LOCAL_KEY")),
					metadata.getString("type")));
		}
	}

	@Override
	public String getID() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public TransactionManager getTransactionManager() {
		return transactionManager;
	}

	@Override
	public ConcurrentHashMap<String, HMIPDevice> getDeviceMap() {
		return deviceMap;
	}

	/**
	 * @return the next application sequence number; each call advances it
	 */
	public byte getApplicationSequenceNumber() {
		return (byte) applicationSequenceNumber.incrementAndGet();
	}

	/**
	 * @param deviceIdOrAddress a device id or a radio address (hex)
	 * @return the device, or null
	 */
	public IDevice getDevice(String deviceIdOrAddress) {
		HMIPDevice device = deviceMap.get(deviceIdOrAddress);
		if (device == null) {
			for (HMIPDevice candidate : deviceMap.values()) {
				if (candidate.getAddress().equalsIgnoreCase(deviceIdOrAddress)) {
					return candidate;
				}
			}
		}
		return device;
	}

	public void removeFromInclusionWhiteList(String deviceId) {
		inclusionWhiteList.remove(deviceId);
	}

	/**
	 * @return the whitelist entry of the device, or null if it may not be taught in
	 */
	public InclusionMetadata getInclusionDataFromWhiteList(String deviceId) {
		return inclusionWhiteList.get(deviceId);
	}

	/**
	 * @return no router ids: the access point routes no frames
	 */
	public String[] getRouterIds() {
		return new String[0];
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public float getDutyCycle() {
		return dutyCycle;
	}

	public void setDutyCycle(float dutyCycle) {
		this.dutyCycle = dutyCycle;
	}
}
