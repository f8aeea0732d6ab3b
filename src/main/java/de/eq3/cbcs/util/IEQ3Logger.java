package de.eq3.cbcs.util;

/**
 * The logger of the server's classes (see {@link EQ3LoggerFactory}): messages with <code>{}</code> placeholders.
 */
public interface IEQ3Logger {

	void trace(String msg, Object... args);

	void debug(String msg, Object... args);

	void info(String msg, Object... args);

	void warn(String msg, Object... args);

	void error(String msg, Object... args);

	boolean isTraceEnabled();

	boolean isDebugEnabled();

	boolean isErrorEnabled();
}
