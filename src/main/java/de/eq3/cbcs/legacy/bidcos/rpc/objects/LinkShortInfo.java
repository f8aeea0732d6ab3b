package de.eq3.cbcs.legacy.bidcos.rpc.objects;

public class LinkShortInfo  {

	public LinkShortInfo() {
	}

	public void setName(String v) {
	}

	public void setDescription(String v) {
	}
}
