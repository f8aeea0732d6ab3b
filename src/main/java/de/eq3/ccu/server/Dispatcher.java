package de.eq3.ccu.server;

import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyBackendClient;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Registers the server at the BidCoS interfaces of the setting <code>BidCoS.Interfaces</code> (comma list of
 * <code>&lt;id&gt;=&lt;url&gt;</code>): XML-RPC <code>init(url, id)</code> to each, retried until it answers or
 * {@value #WAIT_MILLIS} ms have passed.
 */
public class Dispatcher {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(Dispatcher.class);

    private static final long WAIT_MILLIS = 5000;

    private final List<CompletableFuture<Void>> registrations = new ArrayList<>();

    /** Starts the registrations; url is the callback for the interfaces. */
    public void registerClients(final String url) {
        for (final String entry : ServiceProperties.get("BidCoS.Interfaces", "").split(",")) {
            final String[] idAndUrl = entry.split("=", 2);
            if (idAndUrl.length == 2) {
                registrations.add(CompletableFuture.runAsync(() -> register(idAndUrl[0].trim(), idAndUrl[1].trim(), url)));
            }
        }
    }

    /** Waits until each interface has answered or its time is up. */
    public void waitForClients() {
        CompletableFuture.allOf(registrations.toArray(new CompletableFuture[0])).join();
    }

    private static void register(final String id, final String interfaceUrl, final String url) {
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            try {
                new LegacyBackendClient(interfaceUrl, id).call("init", url, id);
                logger.info("Registered at BidCoS interface {} ({})", id, interfaceUrl);
                return;
            } catch (final Exception e) {
                if (System.currentTimeMillis() > end) {
                    logger.error("BidCoS interface {} ({}) did not answer: {}", id, interfaceUrl, e.toString());
                    return;
                }
            }
            try {
                Thread.sleep(500);
            } catch (final InterruptedException e) {
                return;
            }
        }
    }
}
