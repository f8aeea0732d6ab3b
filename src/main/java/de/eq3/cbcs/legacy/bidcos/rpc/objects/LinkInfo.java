/*
 * Bean for one direct link, written as a struct of its annotated members; each member is null
 * until set, and equality and hashing depend only on sender and receiver.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcField;

import java.util.Objects;

/**
 * A direct link as getLinks lists it; two are equal when sender and receiver are.
 */
public class LinkInfo {

	@RpcField("SENDER")
	private String sender;
	@RpcField("RECEIVER")
	private String receiver;
	@RpcField("NAME")
	private String name;
	@RpcField("DESCRIPTION")
	private String description;
	/**
	 * Boxed so that an unset flags member stays null and can be left out.
	 */
	@RpcField("FLAGS")
	private Integer flags;

	public String getSender() {
		return sender;
	}

	public void setSender(String v) {
		sender = v;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String v) {
		receiver = v;
	}

	public void setName(String v) {
		name = v;
	}

	public void setDescription(String v) {
		description = v;
	}

	public void setFlags(int v) {
		flags = v;
	}

	/**
	 * Name, description and flags are ignored, so a renamed link still equals the old one; two
	 * links with null sender and null receiver are equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof LinkInfo && Objects.equals(sender, ((LinkInfo) o).sender)
				&& Objects.equals(receiver, ((LinkInfo) o).receiver);
	}

	/**
	 * Uses the same two members as equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(sender, receiver);
	}
}
