package de.eq3.lib.util;

import java.util.Properties;

/**
 * Values the server hands to its parts at run time (e.g. the ReGa address).
 */
public class PropertyHolder {

    private static final PropertyHolder INSTANCE = new PropertyHolder();

    private final Properties properties = new Properties();

    public static PropertyHolder getInstance() {
        return INSTANCE;
    }

    public void setProperty(final String key, final String value) {
        properties.setProperty(key, value);
    }
}
