/*
 * Offers the start steps as protected methods that share state: the configuration, logger and
 * Vert.x are static, and the group, device and dispatcher objects are instance fields.
 * serverConfiguration must be set before initializeVertxManager runs, and initializeVertxManager
 * must run before initializeHttpServer, which uses its vertx. initializeBasicVirtualDevicesBidCoS
 * must run before waitForBidCosInterfaces, which uses its dispatcher. Staging only records
 * verticles in the VertxManager, which deploys them later.
 */
package de.eq3.ccu.server;

import de.eq3.cbcs.legacy.bidcos.rpc.internal.BlindLevelCorrectionHandler;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyAPIHttpServer;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyAPIWorker;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyNotificationHandler;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyNotificationSender;
import de.eq3.cbcs.server.core.vertx.CoreVerticleIdentifier;
import de.eq3.cbcs.server.core.vertx.PersistenceWorker;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.management.VertxManager;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.server.internal.HMServerRouteMatcher;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.util.Eq3Logger;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * The steps of the server's start, which {@link HMServer#initialize()} runs in order: Vert.x and the verticles, the
 * groups, the HTTP server, the registration at the BidCoS interfaces.
 */
public abstract class BaseHMServer {

    /**
     * Read by initializeVertxManager and initializeHttpServer, so it must be set before either one
     * runs.
     */
    protected static HMServerConfiguration serverConfiguration;

    /**
     * The logger category is HMServer, so messages from these base steps appear under the
     * subclass's name.
     */
    protected static Eq3Logger log = new Eq3Logger(HMServer.class);

    /** The server's one Vert.x instance. */
    protected static Vertx vertx;

    /**
     * After initializeBasicVirtualDevicesBidCoS, this field, groupMemberProvider and
     * groupAdministrationService all point to one object, and each is null before that.
     */
    protected GroupAdministrationService groupDefinitionProvider;

    protected GroupAdministrationService groupMemberProvider;

    /**
     * After initializeBasicVirtualDevicesBidCoS, this is the same object as
     * virtualDeviceHandlerRega.
     */
    protected VirtualDeviceHandlerRega groupDeviceHandler;

    protected GroupAdministrationService groupAdministrationService;

    protected VirtualDeviceHandlerRega virtualDeviceHandlerRega;

    /**
     * waitForBidCosInterfaces joins only the registrations already started on this dispatcher, so
     * with none started the wait returns at once.
     */
    protected Dispatcher dispatcher;

    protected abstract void initialize();

    /** Creates the working folder (of the started file), Vert.x and its VertxManager. */
    protected VertxManager initializeVertxManager() {
        // getAbsoluteFile gives a bare file name a parent, so the default "data/hmserver.started"
        // creates "data" under the working directory. The mkdirs result is ignored, which leaves
        // an existing folder in place.
        new File(serverConfiguration.getStartedFilePath()).getAbsoluteFile().getParentFile().mkdirs();
        vertx = Vertx.vertx();
        // VertxManager subscribes to the condition address in its constructor, so every condition
        // announced from now on deploys the verticles that wait for it.
        return new VertxManager(vertx);
    }

    /** Stages the server's verticles; their conditions give the order of deployment. */
    protected void stageBaseWorker(final VertxManager manager) {
        // These run on the event loop (worker false) with an empty config.
        for (final String verticle : new String[] {CoreVerticleIdentifier.VERTICLE_RFD_API_HANDLER,
                CoreVerticleIdentifier.VERTICLE_RFD_HMIP_FRAME_HANDLER, CoreVerticleIdentifier.VERTICLE_RFD_DEVICE_INCLUSION_ACCEPT,
                CoreVerticleIdentifier.VERTICLE_BACKEND_EVENT_LOGGING, CoreVerticleIdentifier.VERTICLE_RFD_LIVE_FIRMWARE_UPDATE_SUBSYSTEM,
                CoreVerticleIdentifier.VERTICLE_RFD_ACCESSPOINT_CLEANUP_SUBSYSTEM, LegacyAPIHttpServer.class.getName(),
                BlindLevelCorrectionHandler.class.getName()}) {
            manager.stage(verticle, false, new JsonObject());
        }
        // These are staged as workers and run on Vert.x worker threads, so they may block.
        for (final String worker : new String[] {CoreVerticleIdentifier.WORKER_RFD_HMIP_WRITER, CoreVerticleIdentifier.WORKER_RFD_KEYSERVER,
                CoreVerticleIdentifier.WORKER_RFD_TRANSACTION_SUBSYSTEM, CoreVerticleIdentifier.WORKER_FIRMWARE_UPDATE_LOADER,
                PersistenceWorker.class.getName(), LegacyAPIWorker.class.getName(), LegacyNotificationSender.class.getName()}) {
            manager.stage(worker, true, new JsonObject());
        }
        // Only the listed settings that are present get into this verticle's config, typed by
        // settings().
        manager.stage(CoreVerticleIdentifier.VERTICLE_RFD_FIRMWARE_UPDATE_SUBSYSTEM, false, settings(
                "FirmwareUpdate.BG.OTAU.Multicast.Enabled", "FirmwareUpdate.BG.OTAU.handlers.max.permanent",
                "FirmwareUpdate.BG.OTAU.handlers.max.event", "FirmwareUpdate.BG.OTAU.handlers.event.register.threshold",
                "FirmwareUpdate.BG.OTAU.handlers.multicast.check.interval"));
        manager.stage(LegacyNotificationHandler.class.getName(), false, settings("Legacy.Encoding"));
    }

    /** The group administration, the ReGa handler of the virtual (group) devices and the dispatcher to the BidCoS interfaces. */
    protected void initializeBasicVirtualDevicesBidCoS() {
        groupAdministrationService = new GroupAdministrationService();
        groupDefinitionProvider = groupAdministrationService;
        groupMemberProvider = groupAdministrationService;
        virtualDeviceHandlerRega = new VirtualDeviceHandlerRega();
        groupDeviceHandler = virtualDeviceHandlerRega;
        dispatcher = new Dispatcher();
    }

    /** This server has no other virtual devices. */
    protected void initializeOtherVirtualDevices() {
    }

    /** This server does no measurement. */
    protected void initializeMeasurement() {
    }

    /** Listens on host and port of the HMServer URL; throws IllegalArgumentException when it cannot. */
    protected void initializeHttpServer(final HMServerRouteMatcher routeMatcher) {
        final String url = serverConfiguration.getHmServerUrl();
        final int colon = url.lastIndexOf(':');
        // This future turns the asynchronous listen callback into a blocking wait, so start-up
        // goes on only once the port is bound.
        final CompletableFuture<Void> listening = new CompletableFuture<>();
        vertx.createHttpServer().requestHandler(routeMatcher).listen(Integer.parseInt(url.substring(colon + 1)),
                url.substring(0, colon), result -> {
                    if (result.succeeded()) {
                        listening.complete(null);
                    } else {
                        listening.completeExceptionally(result.cause());
                    }
                });
        try {
            listening.join();
        } catch (final CompletionException e) {
            // join wraps the listen failure in a CompletionException, so the original cause is
            // unwrapped here.
            throw new IllegalArgumentException("Cannot listen on " + url, e.getCause());
        }
    }

    protected void waitForBidCosInterfaces() {
        // Each registration retries for about 5 s, so this wait ends shortly after the slowest
        // interface answers or gives up.
        dispatcher.waitForClients();
    }

    /** The given settings that are present, typed: true/false as Boolean, whole numbers as Integer. */
    private static JsonObject settings(final String... keys) {
        final JsonObject config = new JsonObject();
        for (final String key : keys) {
            // A missing key falls back to the default "", and surrounding blanks are trimmed away.
            final String value = ServiceProperties.get(key, "").trim();
            // For example, " true " becomes Boolean true, "42" and "-3" become Integer, "1.5"
            // stays a String, and "" is skipped. A digit string beyond the int range makes
            // Integer.valueOf throw NumberFormatException.
            if (value.matches("true|false")) {
                config.put(key, Boolean.valueOf(value));
            } else if (value.matches("-?\\d+")) {
                config.put(key, Integer.valueOf(value));
            } else if (!value.isEmpty()) {
                config.put(key, value);
            }
        }
        return config;
    }
}
