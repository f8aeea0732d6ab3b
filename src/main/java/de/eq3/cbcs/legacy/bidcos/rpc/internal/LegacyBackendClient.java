package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import io.vertx.core.shareddata.Shareable;

public class LegacyBackendClient implements Shareable {

	public String getHttpURL() {
		return null;
	}

	public int getRetryCount() {
		return 0;
	}
}
