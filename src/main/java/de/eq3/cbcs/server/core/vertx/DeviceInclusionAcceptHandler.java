/*
 * Consumes key server answers to device inclusion requests from the event bus and turns each into
 * work for the matching HmIP access point. An answer is dropped with an error log if its access
 * point is absent from the shared access point map. For an accepted device it sets the inclusion
 * state, builds an inclusion accept frame (routed through a router when the access point supports
 * routing), and queues an accept transaction and a route response transaction. For a rejected
 * device it removes the device from the inclusion white list, publishes a rejection notification
 * and, if the device is known but not yet included, queues an exclude transaction. Queued work is
 * kicked off by sending a start message for the access point to the HmIP writer address.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.protocol.hmip.mac.IPAddressExtensionControl;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionAcceptFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;
import de.eq3.cbcs.protocol.hmip.networkmanagement.NetworkManagementHeader;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerResponseDTO;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.INotificationDTO;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

@WaitForCondition("persistent.data.loaded")
public class DeviceInclusionAcceptHandler extends AbstractVerticle
		implements
			Handler<Message<JsonObject>> {
	
	static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DeviceInclusionAcceptHandler.class);
	
	@Override
	public void start() throws Exception {
		super.start();
		// Registers this object as the handler for the key server address, so handle runs once for
		// each incoming message.
		vertx.eventBus().<JsonObject>consumer("keyserver.in.hmip", this);
	}
	
	@Override
	public void handle(Message<JsonObject> message) {
		InclusionKeyServerResponseDTO responseDTO = new InclusionKeyServerResponseDTO();
		responseDTO.init(message.body());
		
		String accessPointID = responseDTO.getAccessPointId();
		// The local map is shared by every verticle in this Vert.x instance and is keyed by access
		// point ID, so the access point state changed here is seen by the other handlers.
		LocalMap<String, ShareableHMIPAccessPoint> accessPointMap = vertx.sharedData()
				.getLocalMap("devicemanagement.hmip.accesspoints");
		ShareableHMIPAccessPoint accessPoint = accessPointMap.get(accessPointID);
		// Without an access point the message is only logged; no reply is sent and no device state
		// changes.
		if (accessPoint != null) {
			if (responseDTO.isAccepted()) {
				handleAcceptedDevice(responseDTO, accessPointID, accessPoint);
			} else {
				handleNotAcceptedDevice(responseDTO, accessPointID, accessPoint);
			}
		} else {
			logger.error("AP {}: No AccessPoint found", accessPointID);
		}
	}

	private void handleNotAcceptedDevice(InclusionKeyServerResponseDTO responseDTO, String accessPointID,
			ShareableHMIPAccessPoint accessPoint) {
		String deviceId;
		// The joining device's SGTIN, as a hex string, serves both as the white list key and as
		// the device ID in the notification.
		deviceId = ByteArrayUtils.getHexString(responseDTO.getJoiningDeviceSgtin());
		accessPoint.removeFromInclusionWhiteList(deviceId);
		
		// Send Notification on Eventbus
		INotificationDTO notificationDTO = new DeviceNotificationDTO(accessPointID, deviceId, "event", -1, BackendNotificationType.DEVICE_INCLUSION_REJECTED);
		vertx.eventBus().publish("backend.notification.hmip", notificationDTO.toJson());
		
		// exclude the rejected device again if it is already known to the access point
		byte[] newAdr = responseDTO.getJoiningDeviceNewAddress();
		String jdAddress = ByteArrayUtils.getHexString(newAdr);
		IDevice device = accessPoint.getDevice(jdAddress);
		if(device != null) {
			if(device.getInclusionState() == InclusionState.INCLUDED) {
				//ignore the command, device is already included
				logger.debug("AP {}: Inclusion ignore rejection of device {}, it was included in the mean time", accessPointID,
						device.getID());
			} else {
				// The state is set before the transaction is built, so it stays TO_BE_EXCLUDED
				// even when building the transaction throws.
				device.setInclusionState(InclusionState.TO_BE_EXCLUDED);
				TransactionManager transactionManager = accessPoint.getTransactionManager();
				try {
					logger.debug("AP {}: Device {} rejected, create transaction for removing", accessPointID, device.getID());
					Transaction transaction = TransactionTaskFactory.createExcludeTransaction(vertx, accessPoint, device, false, "event", -1);
					// The writer worker is signalled only when the transaction manager accepts the
					// transaction.
					if(transactionManager.addTransaction(transaction)) {				
						startTransaction(accessPointID);
					}
				} catch (InvalidParameterLengthException ex) {
					logger.trace("AP {}: Device {} rejected could not create transaction for removing", accessPointID, device.getID());
				}
			}
		}
	}

	private void handleAcceptedDevice(InclusionKeyServerResponseDTO responseDTO, String accessPointID,
			ShareableHMIPAccessPoint accessPoint) {
		byte[] newAdr = responseDTO.getJoiningDeviceNewAddress();
		String jdAddress = ByteArrayUtils.getHexString(newAdr);
		IDevice device = accessPoint.getDevice(jdAddress);
		if(device != null) {
			// Re-inclusion states map to REINCLUDE_ACCEPTED, an already included device ends
			// processing (a repeated key server answer), and every other state becomes ACCEPTED.
			switch(device.getInclusionState()){
			case REINCLUDE_ACCEPTED:
			case REINCLUDE_REQUESTED:
				device.setInclusionState(InclusionState.REINCLUDE_ACCEPTED);
				break;
				
			case INCLUDED:
				logger.trace("AP {}: Device {} already included, maybe duplicated key server requests", accessPoint.getID(), device.getID());
				return;
			default:
				device.setInclusionState(InclusionState.ACCEPTED);
				break;
			}
			
			
			logger.trace("Accepting device inclusion request");
			
			
			byte[] routerAddress = responseDTO.getJoiningDeviceRouterAddress();
			String routerAddressString = "null";
			// With no router IDs on the access point, any router the key server chose is discarded
			// and the frame is sent directly; routerAddressString then stays "null" for the log.
			if(accessPoint.getRouterIds() == null || accessPoint.getRouterIds().length < 1) { // No Routing supported
				// don't use Router, if Router chosen
				if(routerAddress != null) {
					if(logger.isDebugEnabled()) {
						logger.debug("AP {}: Inclusion {}: Don't use Router {}, not supported for Inclusion Accept",
								accessPoint.getID(),
								device.getID(), ByteArrayUtils.getHexString(routerAddress));
					}
					routerAddress = null;
				}
			} else { // Routing support
				if(routerAddress != null) {
					routerAddressString = ByteArrayUtils.getHexString(routerAddress);
				}
			}
			
			if(logger.isDebugEnabled()) {
				logger.debug("AP {}: Inclusion {}: Step 4.0.1 Accept device, Router {}", accessPoint.getID(),
						device.getID(), routerAddressString);
			}
			
			TransactionManager transactionManager = accessPoint.getTransactionManager();
			// Master key mode is the default; the key server's local key flag switches the frame
			// to the device's local key.
			InclusionKeyMode inclusionKeyMode = InclusionKeyMode.VIA_DEVICE_MASTER_KEY;
			
			if(responseDTO.isLocalKeyMode()){
				inclusionKeyMode = InclusionKeyMode.VIA_DEVICE_LOCAL_KEY;
			}
			
			// The new MAC security counter is written as 4 bytes into the frame, so the joining
			// device starts above any counter it has used.
			byte[] newMACSequenceNumber = ByteArrayUtils.getBytes(getNewSecurityCounterOfDevice(device), 4);
			DeviceInclusionAcceptFrame deviceInclusionAcceptFrame = new DeviceInclusionAcceptFrame(new byte[3], 
					responseDTO.getJoiningDeviceAddress(),
					inclusionKeyMode, 
					responseDTO.getKeyServerNonce(), 
					responseDTO.getOneTimeKeyMic(), 
					responseDTO.getOneTimeKey(),
					responseDTO.getJoiningDeviceEncryptedNetworkKey(),
					newAdr,
					newMACSequenceNumber,
					responseDTO.getNetworkKeyMic());
			
			// In the routed case the IP destination is the joining device while the link
			// destination is the router, and the header is marked as the first routed hop.
			if(routerAddress != null) { // Routing support and Router chosen
				NetworkManagementHeader header = deviceInclusionAcceptFrame.getHeader();
				header.setIPDestination(responseDTO.getJoiningDeviceAddress());
				header.setDestination(routerAddress);
				header.setIpAddressExtensionControl(IPAddressExtensionControl.FIRST_ROUTED);
			}
			
			try{
				if(transactionManager.addTransaction(TransactionTaskFactory.createInclusionAcceptTransaction(
						newAdr, responseDTO.getOperationMode(),
						deviceInclusionAcceptFrame, device,  "event", routerAddress))){
					
					startTransaction(accessPointID);
					if(logger.isDebugEnabled()) {
						logger.debug("AP {}: Inclusion {}: Step 4.0.2.1 Accept device transaction started", 
								accessPoint.getID(), device.getID());
					}
				} else {
					if(logger.isDebugEnabled()) {
						logger.debug("AP {}: Inclusion {}: Step 4.0.2.2 Accept device transaction !idle", 
								accessPoint.getID(), device.getID());
					}
				}
				
				// The route response transaction is queued whether or not the accept transaction
				// was added, and no separate start message is sent for it.
				transactionManager.addTransaction(TransactionTaskFactory.createUnsolicitedRouteResponseTransaction(device,
						responseDTO.getOperationMode(), "event", routerAddress));
			} catch (InvalidParameterLengthException e){
				logger.debug("AP {}: Inclusion {}: Step 4.0.2 Could not initiate InclusionAccept {}", accessPoint.getID(),
						device.getID(), e.getMessage());
			}
		} else {
			logger.error("AP {}: Unknown device. Address={}", accessPoint.getID(), jdAddress);
		}
	}

	/**
	 * Returns new securityCounter
	 */
	public static int getNewSecurityCounterOfDevice(IDevice device) {
		// The counter grows by one per 300 ms since first inclusion and is at least 100 above the
		// stored counter; e.g. 60,000 ms gives 60000/300+1 = 201, and with a stored counter of 50
		// the result is max(201, 150) = 201, while a stored counter of 500 gives 600.
		long timeDiff = System.currentTimeMillis() - device.getFirstInclusionTimestamp();
		timeDiff = timeDiff / 300;
		timeDiff = timeDiff +1;
		long value = Math.max(timeDiff, device.getSecurityCounter() + 100);
		return (int)value;
	}

	private void startTransaction(String accessPointID) {
		// send delivers to a single consumer of the address, unlike the publish used for
		// notifications.
		vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPointID).toJson());
	}
}
