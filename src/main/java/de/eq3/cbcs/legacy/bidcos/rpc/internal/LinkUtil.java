/*
 * Every method reloads the whole properties file, changes it and, when something changed, stores
 * it back. The class-level synchronized on each public method keeps these read-modify-write steps
 * from interleaving inside this JVM. A link with no entry reads as two empty strings.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.communication.rpc.util.IOHelper;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.json.JsonArray;

import java.util.Properties;

/**
 * Names and descriptions of links, kept in the properties file `Legacy.LinkInfoFilename`: key
 * "senderId:channel/receiverId:channel", value the JSON array [name, description].
 */
public class LinkUtil {

	/**
	 * @return the link's name and description, both "" when never set
	 */
	public static synchronized LinkData getLinkInfo(String senderId, int senderChannel, String receiverId, int receiverChannel) {
		String value = load().getProperty(key(senderId, senderChannel, receiverId, receiverChannel));
		// Example: the stored value ["Hall","light"] gives LinkData("Hall","light").
		JsonArray data = value == null ? new JsonArray().add("").add("") : new JsonArray(value);
		return new LinkData(data.getString(0), data.getString(1));
	}

	public static synchronized void setLinkInfo(String senderId, int senderChannel, String receiverId, int receiverChannel, String name, String description) {
		Properties links = load();
		// A null name or description is stored as "", so reading it back never yields null for a
		// set link.
		links.setProperty(key(senderId, senderChannel, receiverId, receiverChannel),
				new JsonArray().add(name == null ? "" : name).add(description == null ? "" : description).encode());
		IOHelper.storeProperties(fileName(), links);
	}

	public static synchronized void removeLinkInfo(String senderId, int senderChannel, String receiverId, int receiverChannel) {
		Properties links = load();
		// The file is rewritten only when the key was actually present.
		if (links.remove(key(senderId, senderChannel, receiverId, receiverChannel)) != null) {
			IOHelper.storeProperties(fileName(), links);
		}
	}

	/**
	 * Removes the names of all links the device is sender or receiver of.
	 */
	public static synchronized void removeAllLinkInfo(String deviceId) {
		Properties links = load();
		// Example: for deviceId "ABC", "ABC:1/XYZ:2" matches as sender and "XYZ:1/ABC:3" as
		// receiver. The ":" and "/" delimiters keep "AB" from matching "ABC:1/...".
		if (links.keySet().removeIf(key -> key.toString().startsWith(deviceId + ":") || key.toString().contains("/" + deviceId + ":"))) {
			IOHelper.storeProperties(fileName(), links);
		}
	}

	private static String key(String senderId, int senderChannel, String receiverId, int receiverChannel) {
		// Example: key("ABC", 1, "XYZ", 2) is "ABC:1/XYZ:2", the format the prefix checks in
		// removeAllLinkInfo depend on.
		return senderId + ":" + senderChannel + "/" + receiverId + ":" + receiverChannel;
	}

	private static String fileName() {
		return ServiceProperties.get("Legacy.LinkInfoFilename", "data/linkinfo.properties");
	}

	private static Properties load() {
		return IOHelper.loadProperties(fileName());
	}
}
