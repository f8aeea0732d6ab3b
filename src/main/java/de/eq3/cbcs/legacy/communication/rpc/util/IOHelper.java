package de.eq3.cbcs.legacy.communication.rpc.util;

import java.io.Closeable;

public class IOHelper  {

	public static void safeClose(Closeable c) {
	}
}
