package de.eq3.cbcs.util;

public interface IEQ3Logger  {

	void trace(String msg, Object... args);

	void debug(String msg, Object... args);

	void info(String msg, Object... args);

	void warn(String msg, Object... args);

	void error(String msg, Object... args);

	boolean isTraceEnabled();

	boolean isDebugEnabled();

	boolean isErrorEnabled();
}
