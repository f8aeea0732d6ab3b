package de.eq3.cbcs.devicemanagement;

import java.util.concurrent.ConcurrentHashMap;

/**
 * An access point (the radio module): id, transaction manager and its devices by device id.
 */
public interface IAccessPoint {

	String getID();

	TransactionManager getTransactionManager();

	ConcurrentHashMap<String, HMIPDevice> getDeviceMap();
}
