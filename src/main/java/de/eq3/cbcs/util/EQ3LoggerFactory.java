package de.eq3.cbcs.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the {@link IEQ3Logger} of a class. The messages go to SLF4J and use its <code>{}</code>
 * placeholders; a {@link Throwable} as last argument is logged with its stack trace.
 */
public class EQ3LoggerFactory {

	public static IEQ3Logger getLogger(Class<?> c) {
		final Logger logger = LoggerFactory.getLogger(c);
		return new IEQ3Logger() {

			@Override
			public void trace(String msg, Object... args) {
				logger.trace(msg, args);
			}

			@Override
			public void debug(String msg, Object... args) {
				logger.debug(msg, args);
			}

			@Override
			public void info(String msg, Object... args) {
				logger.info(msg, args);
			}

			@Override
			public void warn(String msg, Object... args) {
				logger.warn(msg, args);
			}

			@Override
			public void error(String msg, Object... args) {
				logger.error(msg, args);
			}

			@Override
			public boolean isTraceEnabled() {
				return logger.isTraceEnabled();
			}

			@Override
			public boolean isDebugEnabled() {
				return logger.isDebugEnabled();
			}

			@Override
			public boolean isErrorEnabled() {
				return logger.isErrorEnabled();
			}
		};
	}
}
