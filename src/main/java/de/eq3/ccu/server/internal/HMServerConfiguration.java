package de.eq3.ccu.server.internal;

public class HMServerConfiguration  {

	public String getRegaIp() {
		return null;
	}

	public String getHmServerUrl() {
		return null;
	}

	public String getGroupStorageFilePath() {
		return null;
	}

	public String getStartedFilePath() {
		return null;
	}
}
