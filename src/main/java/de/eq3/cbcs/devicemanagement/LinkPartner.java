package de.eq3.cbcs.devicemanagement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The other end of a link of a channel: partner device id (or "CENTRAL_DEVICE") and channel, its radio address, the
 * pending change (state null: the link is established on the device) and the link's configuration values, those the
 * device holds and those still to be transmitted. Equal by partner id and channel.
 */
public class LinkPartner {

	private final String linkPartnerId;
	private final int channelIndex;
	private final String address;
	private volatile LinkState state;
	private final Map<String, Object> values = new ConcurrentHashMap<>();
	private final Map<String, Object> pendingValues = new ConcurrentHashMap<>();

	public LinkPartner(String linkPartnerId, int channelIndex, String address) {
		this.linkPartnerId = linkPartnerId;
		this.channelIndex = channelIndex;
		this.address = address;
	}

	public String getLinkPartnerID() {
		return linkPartnerId;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	/**
	 * @return the partner's radio address (hex), the access point's for a central device link
	 */
	public String getAddress() {
		return address;
	}

	public LinkState getState() {
		return state;
	}

	/**
	 * @param state the pending change; null when the device has confirmed it: the pending configuration values then
	 *            become the values the device holds
	 */
	public void setState(LinkState state) {
		this.state = state;
		if (state == null) {
			values.putAll(pendingValues);
			pendingValues.clear();
		}
	}

	/**
	 * @return the link configuration values the device holds (a live map)
	 */
	public Map<String, Object> getValues() {
		return values;
	}

	/**
	 * @return the link configuration values still to be transmitted (a live map)
	 */
	public Map<String, Object> getPendingValues() {
		return pendingValues;
	}

	public boolean isCentralDeviceLink() {
		return "CENTRAL_DEVICE".equals(linkPartnerId);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LinkPartner && linkPartnerId.equals(((LinkPartner) o).linkPartnerId)
				&& channelIndex == ((LinkPartner) o).channelIndex;
	}

	@Override
	public int hashCode() {
		return linkPartnerId.hashCode() * 31 + channelIndex;
	}
}
