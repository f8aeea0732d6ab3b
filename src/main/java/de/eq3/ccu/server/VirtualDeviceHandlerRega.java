package de.eq3.ccu.server;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The callback URLs that ReGa registered for the server's virtual devices, kept in the file of the setting
 * <code>VirtualDevices.HandlersFilename</code> (lines <code>&lt;interfaceId&gt;=&lt;url&gt;</code>).
 */
public class VirtualDeviceHandlerRega {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(VirtualDeviceHandlerRega.class);

    /** Reloads the callback URLs registered before; a missing file means none. */
    public void initFromHandlerFile() {
        final File file = new File(ServiceProperties.get("VirtualDevices.HandlersFilename", "data/virtualdevices.handlers"));
        if (!file.exists()) {
            return;
        }
        final Properties handlers = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            handlers.load(in);
            logger.info("{} virtual device handlers loaded: {}", handlers.size(), handlers.values());
        } catch (final IOException e) {
            logger.error("Cannot read {}", file, e);
        }
    }
}
