package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.communication.rpc.util.IOHelper;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Properties;

/**
 * Metadata of legacy objects (devices, channels), kept in the properties file `Legacy.MetadataFilename`: key
 * "objectId|dataId", value the JSON text of the value (structs come back as maps, arrays as lists).
 */
public class MetadataUtil {

	/**
	 * @return the value, or null when none is set
	 */
	public static synchronized Object getMetaData(String objectId, String dataId) {
		String json = load().getProperty(objectId + "|" + dataId);
		if (json == null) {
			return null;
		}
		Object value = Json.decodeValue(json);
		return value instanceof JsonObject ? ((JsonObject) value).getMap()
				: value instanceof JsonArray ? ((JsonArray) value).getList() : value;
	}

	public static synchronized void setMetaData(String objectId, String dataId, Object value) {
		Properties metadata = load();
		metadata.setProperty(objectId + "|" + dataId, Json.encode(value));
		IOHelper.storeProperties(fileName(), metadata);
	}

	/**
	 * Removes the metadata of the object and, for a device, of its channels.
	 */
	public static synchronized void removeAllMetaData(String objectId) {
		Properties metadata = load();
		if (metadata.keySet().removeIf(key -> key.toString().startsWith(objectId + "|") || key.toString().startsWith(objectId + ":"))) {
			IOHelper.storeProperties(fileName(), metadata);
		}
	}

	private static String fileName() {
		return ServiceProperties.get("Legacy.MetadataFilename", "data/metadata.properties");
	}

	private static Properties load() {
		return IOHelper.loadProperties(fileName());
	}
}
