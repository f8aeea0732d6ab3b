package de.eq3.cbcs.util.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings of the server (conf/HMServer.conf), readable from everywhere. Until {@link #init(String)}
 * succeeds, every key is missing and the callers' defaults apply.
 */
public class ServiceProperties {

	private static volatile Properties properties = new Properties();

	public static String get(String key) {
		return properties.getProperty(key);
	}

	public static String get(String key, String def) {
		return properties.getProperty(key, def);
	}

	public static boolean has(String key) {
		return properties.containsKey(key);
	}

	public static boolean getBool(String key, boolean def) {
		final String value = get(key);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	public static int getInt(String key, int def) {
		final String value = get(key);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	/**
	 * Reads the settings file; when it cannot be read, the defaults stay and the error is thrown.
	 */
	public static void init(String file) throws IOException {
		init();
		final Properties loaded = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			loaded.load(reader);
		}
		properties = loaded;
	}

	/** Uses the defaults only. */
	public static void init() {
		properties = new Properties();
	}
}
