package de.eq3.cbcs.devicemanagement;

import java.util.concurrent.ConcurrentHashMap;

public interface IAccessPoint  {

	String getID();

	TransactionManager getTransactionManager();

	ConcurrentHashMap<String, HMIPDevice> getDeviceMap();
}
