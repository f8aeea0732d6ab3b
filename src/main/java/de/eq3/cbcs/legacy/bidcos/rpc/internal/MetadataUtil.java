package de.eq3.cbcs.legacy.bidcos.rpc.internal;

public class MetadataUtil  {

	public static Object getMetaData(String objectId, String dataId) {
		return null;
	}

	public static void setMetaData(String objectId, String dataId, Object value) {
	}

	public static void removeAllMetaData(String objectId) {
	}
}
