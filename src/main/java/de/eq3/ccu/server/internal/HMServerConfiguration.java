package de.eq3.ccu.server.internal;

import de.eq3.cbcs.util.core.ServiceProperties;

/**
 * Where the server listens and keeps its files: the settings that {@link ServiceProperties} read from the same
 * settings file (defaults where it is missing or unreadable).
 */
public class HMServerConfiguration {

    public HMServerConfiguration() {
    }

    /** The settings file at path has already been read by {@link ServiceProperties#init(String)}. */
    public HMServerConfiguration(final String path) {
    }

    public String getRegaIp() {
        return ServiceProperties.get("Rega.Ip", "127.0.0.1");
    }

    /** host:port of the HTTP server. */
    public String getHmServerUrl() {
        return ServiceProperties.get("HMServer.Url", "127.0.0.1:39292");
    }

    public String getGroupStorageFilePath() {
        return ServiceProperties.get("GroupStorage.File", "data/groups.json");
    }

    public String getStartedFilePath() {
        return ServiceProperties.get("Started.File", "data/hmserver.started");
    }
}
