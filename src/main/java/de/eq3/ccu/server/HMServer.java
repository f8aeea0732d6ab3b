/*
 * Starts the server process: main loads service properties and a server configuration, either from
 * the path given as the first argument or from defaults. It publishes the ReGa IP as a shared
 * property and then constructs the server, whose constructor runs initialize. initialize deploys
 * Vert.x work, then brings up virtual devices, group administration, measurement and the HTTP
 * server in sequence. It then registers the dispatcher's clients, waits for BidCoS interfaces and
 * finally creates a marker file.
 */
package de.eq3.ccu.server;

import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.management.VertxDeploymentException;
import de.eq3.cbcs.vertx.management.VertxManager;
import de.eq3.ccu.groupdevice.service.BidCoSGroupService;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.server.internal.HMServerRouteMatcher;
import de.eq3.lib.groupadministration.GroupPersistanceProviderFileSystem;
import de.eq3.lib.groupadministration.IGroupService;
import de.eq3.lib.util.PropertyHolder;
import de.eq3.lib.util.dynamics.GenericFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HMServer extends BaseHMServer {

    /**
     * Constructing an instance runs the whole startup.
     */
    public HMServer() {
        initialize();
    }

    public static void main(final String[] args) {
        if ((args != null) && (args.length > 0)) {
            try {
                // If loading fails, the stack trace is printed and startup goes on, still building
                // the configuration from args[0].
                ServiceProperties.init(args[0]);
            } catch (final IOException e) {
                e.printStackTrace();
            }
            serverConfiguration =
                (HMServerConfiguration) GenericFactory.createInstance(new Serializable[] {
                        HMServerConfiguration.class, args[0] });
        } else {
            ServiceProperties.init();
            serverConfiguration =
                GenericFactory.createInstance(HMServerConfiguration.class);
        }

        // Must follow the configuration assignment above, since it reads the ReGa IP from it.
        PropertyHolder.getInstance().setProperty("regaIp",
                serverConfiguration.getRegaIp());

        log.info("Creating instance of HMServer... ");

        new HMServer();
    }

    @Override
    protected void initialize() {

        final VertxManager vertxManager = initializeVertxManager();
        // Work is staged on the manager before performDeployments runs it below.
        stageBaseWorker(vertxManager);
        // -- stuff deployed --------------------------------------------------------------------------------------//
        try {
            vertxManager.performDeployments();

            log.info("Starting HMServer at " + serverConfiguration.getHmServerUrl());
            initializeBasicVirtualDevicesBidCoS();
            log.info("Init groupAdministrationService");

            // Group services are keyed by interface name, and only BidCoS is registered here.
            final Map<String, IGroupService> groupServices =
                new HashMap<String, IGroupService>();
            groupServices.put(
                    "BidCoS",
                    new BidCoSGroupService(groupDefinitionProvider, groupMemberProvider,
                            groupDeviceHandler));

            groupAdministrationService.init(new GroupPersistanceProviderFileSystem(
                    serverConfiguration.getGroupStorageFilePath()), groupServices);

            initializeOtherVirtualDevices();
            initializeMeasurement();
            initializeHttpServer(new HMServerRouteMatcher(vertx));

            virtualDeviceHandlerRega.initFromHandlerFile();

            dispatcher.registerClients("http://" + serverConfiguration.getHmServerUrl()
                    + "/bidcos");

            waitForBidCosInterfaces();

            // The marker file is written only after all prior steps succeed; deleteOnExit removes
            // it when the JVM exits normally.
            final File file = new File(serverConfiguration.getStartedFilePath());
            file.createNewFile();
            file.deleteOnExit();

            log.info("Starting HMServer done");
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final VertxDeploymentException e) {
            e.printStackTrace();
        }
    }
}
