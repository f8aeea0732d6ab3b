package de.eq3.cbcs.devicemanagement;

public class LinkPartner  {

	public LinkPartner(String linkPartnerId, int channelIndex, String address) {
	}

	public String getLinkPartnerID() {
		return null;
	}

	public int getChannelIndex() {
		return 0;
	}

	public LinkState getState() {
		return null;
	}

	public void setState(LinkState state) {
	}

	public boolean isCentralDeviceLink() {
		return false;
	}
}
