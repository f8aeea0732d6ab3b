package de.eq3.cbcs.lib.hmiptrxcommadapter;

import de.eq3.cbcs.lib.communicationadapter.BurstMode;
import de.eq3.cbcs.lib.communicationadapter.ICommunicationAdapter;

public class HomeMaticIPTRXCommAdapter implements ICommunicationAdapter {

	public void addLinkPartner(int ipAddress, int operationMode, int routerAddress, String accessPointId, int transactionId) {
	}

	public void removeLinkPartner(int ipAddress, String accessPointId, int transactionId) {
	}

	public void setDefaultIP(byte[] ipAddress, String accessPointId, int transactionId) {
	}

	public void getInclusionData(byte[] sgtin, byte[] nonce, byte[] oneTimeKey, String accessPointId, int transactionId) {
	}

	public void getConnectionData(byte[] nonce, byte[] webSocketKey, String accessPointId, int transactionId) {
	}

	public void factoryReset(String accessPointId, int transactionId) {
	}

	public void getDutyCycle(String accessPointId, int transactionId) {
	}

	public void getCarrierSense(String accessPointId, int transactionId) {
	}

	public void getDefaultIP(String accessPointId, int transactionId) {
	}

	public void sendOnOtauInterval(boolean startNewInterval, byte[] data, BurstMode burstMode, String accessPointId, int transactionId) {
	}

	public void cancelOtauInterval(String accessPointId, int transactionId) {
	}

	public void sendInclusionAcceptWithLocalKey(int destination, byte[] sgtin, byte[] nonce, byte[] oneTimeKey, byte[] localKey, int newAddress, byte[] sequenceNumber, String accessPointId, int transactionId, byte[] routerAddress) {
	}

	public boolean disconnectAccessPoint(String accessPointId) {
		return false;
	}
}
