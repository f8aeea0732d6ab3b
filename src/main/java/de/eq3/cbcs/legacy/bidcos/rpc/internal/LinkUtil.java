package de.eq3.cbcs.legacy.bidcos.rpc.internal;

public class LinkUtil  {

	public static LinkData getLinkInfo(String senderId, int senderChannel, String receiverId, int receiverChannel) {
		return null;
	}

	public static void setLinkInfo(String senderId, int senderChannel, String receiverId, int receiverChannel, String name, String description) {
	}

	public static void removeLinkInfo(String senderId, int senderChannel, String receiverId, int receiverChannel) {
	}

	public static void removeAllLinkInfo(String deviceId) {
	}
}
