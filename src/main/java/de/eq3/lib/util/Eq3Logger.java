package de.eq3.lib.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logger of the CCU's server classes, on top of SLF4J.
 */
public class Eq3Logger {

    private final Logger logger;

    public Eq3Logger(final Class<?> c) {
        logger = LoggerFactory.getLogger(c);
    }

    public void debug(final String msg) {
        logger.debug(msg);
    }

    public void info(final String msg) {
        logger.info(msg);
    }

    public void error(final String msg) {
        logger.error(msg);
    }
}
