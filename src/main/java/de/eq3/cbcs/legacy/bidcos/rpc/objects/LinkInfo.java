package de.eq3.cbcs.legacy.bidcos.rpc.objects;

public class LinkInfo  {

	public LinkInfo() {
	}

	public String getSender() {
		return null;
	}

	public void setSender(String v) {
	}

	public String getReceiver() {
		return null;
	}

	public void setReceiver(String v) {
	}

	public void setName(String v) {
	}

	public void setDescription(String v) {
	}

	public void setFlags(int v) {
	}
}
