package de.eq3.ccu.server;

public class VirtualDeviceHandlerRega  {

	public void initFromHandlerFile() {
	}
}
