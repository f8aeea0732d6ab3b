package de.eq3.cbcs.util.core;

import java.io.IOException;

public class ServiceProperties  {

	public static String get(String key) {
		return null;
	}

	public static String get(String key, String def) {
		return null;
	}

	public static boolean has(String key) {
		return false;
	}

	public static boolean getBool(String key, boolean def) {
		return false;
	}

	public static int getInt(String key, int def) {
		return 0;
	}

	public static void init(String file) throws IOException {
	}

	public static void init() {
	}
}
