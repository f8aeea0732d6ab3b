package de.eq3.lib.util;

public class PropertyHolder  {

	public static PropertyHolder getInstance() {
		return null;
	}

	public void setProperty(String key, String value) {
	}
}
