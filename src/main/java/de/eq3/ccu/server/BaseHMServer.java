package de.eq3.ccu.server;

import de.eq3.cbcs.vertx.management.VertxManager;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.server.internal.HMServerRouteMatcher;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.util.Eq3Logger;
import io.vertx.core.Vertx;

public abstract class BaseHMServer  {

	protected static HMServerConfiguration serverConfiguration;

	protected static Eq3Logger log;

	protected Vertx vertx;

	protected Object groupDefinitionProvider;

	protected Object groupMemberProvider;

	protected Object groupDeviceHandler;

	protected GroupAdministrationService groupAdministrationService;

	protected VirtualDeviceHandlerRega virtualDeviceHandlerRega;

	protected Dispatcher dispatcher;

	protected abstract void initialize();

	protected VertxManager initializeVertxManager() {
		return null;
	}

	protected void stageBaseWorker(VertxManager manager) {
	}

	protected void initializeBasicVirtualDevicesBidCoS() {
	}

	protected void initializeOtherVirtualDevices() {
	}

	protected void initializeMeasurement() {
	}

	protected void initializeHttpServer(HMServerRouteMatcher routeMatcher) {
	}

	protected void waitForBidCosInterfaces() {
	}
}
