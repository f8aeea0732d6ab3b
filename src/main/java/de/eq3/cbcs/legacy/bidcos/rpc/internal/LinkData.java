package de.eq3.cbcs.legacy.bidcos.rpc.internal;

public class LinkData  {

	public String getName() {
		return null;
	}

	public String getDescription() {
		return null;
	}
}
