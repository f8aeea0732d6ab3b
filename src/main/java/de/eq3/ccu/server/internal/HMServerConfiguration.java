package de.eq3.ccu.server.internal;

import de.eq3.lib.util.Eq3Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where the server listens and keeps its files, read from the settings file; a missing or unreadable file
 * gives the defaults.
 */
public class HMServerConfiguration {

    private static final Eq3Logger log = new Eq3Logger(HMServerConfiguration.class);

    private final Properties properties = new Properties();

    public HMServerConfiguration() {
    }

    public HMServerConfiguration(final String path) {
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (final IOException e) {
            log.error("Cannot read " + path + ", using the defaults: " + e.getMessage());
        }
    }

    public String getRegaIp() {
        return properties.getProperty("Rega.Ip", "127.0.0.1");
    }

    /** host:port of the HTTP server. */
    public String getHmServerUrl() {
        return properties.getProperty("HMServer.Url", "127.0.0.1:39292");
    }

    public String getGroupStorageFilePath() {
        return properties.getProperty("GroupStorage.File", "data/groups.json");
    }

    public String getStartedFilePath() {
        return properties.getProperty("Started.File", "data/hmserver.started");
    }
}
