package de.eq3.lib.util.dynamics;

import java.io.Serializable;

public class GenericFactory  {

	public static <T> T createInstance(Class<T> type) {
		return null;
	}

	public static Object createInstance(Serializable[] typeAndArgs) {
		return null;
	}
}
