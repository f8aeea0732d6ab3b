package de.eq3.ccu.server;

public class Dispatcher  {

	public void registerClients(String url) {
	}
}
