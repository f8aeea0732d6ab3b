package de.eq3.cbcs.legacy.communication.rpc.util;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Small IO helpers: closing quietly, and the properties files the legacy layer keeps its data in.
 */
public class IOHelper {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(IOHelper.class);

	public static void safeClose(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// nothing left to do
		}
	}

	/**
	 * Reads a properties file; a missing or unreadable file gives no properties.
	 */
	public static Properties loadProperties(String fileName) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		} catch (IOException e) {
			// no file yet
		}
		return properties;
	}

	/**
	 * Writes a properties file, creating its folder when needed; a failure is logged.
	 */
	public static void storeProperties(String fileName, Properties properties) {
		File file = new File(fileName).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			logger.error("Can not save {}", fileName, e);
		}
	}
}
