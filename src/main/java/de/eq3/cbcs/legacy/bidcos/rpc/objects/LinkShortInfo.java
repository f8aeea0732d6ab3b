package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcField;

/**
 * Name and description of a link, as getLinkInfo answers.
 */
public class LinkShortInfo {

	@RpcField("NAME")
	private String name;
	@RpcField("DESCRIPTION")
	private String description;

	public void setName(String v) {
		name = v;
	}

	public void setDescription(String v) {
		description = v;
	}
}
