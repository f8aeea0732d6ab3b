/*
 * Receives HmIP backend notifications and central device commands from the event bus and rebuilds
 * each one as its typed DTO. It then fans the notification out as one JSON message per registered
 * legacy backend client to the QUEUE_LEGACY_BACKEND_NOTIFICATION address, tagged with the client's
 * interface ID and a legacy notification type. Clients whose retry count has passed the limit are
 * skipped, collected per message, and removed from the shared client map once the switch ends. A
 * device-ID-to-legacy-address map is built at start and refreshed on inclusion. Optionally, active
 * boolean service messages are counted and the count is published without an interface ID.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.devicedescription.channelspecification.stateparameter.SmokeDetectorTestResult;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDevicesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.CentralDeviceCommandNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelsValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceConfigurationPendingNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.INotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@WaitForCondition("connector.open")
public class LegacyNotificationHandler extends AbstractVerticle implements Handler<Message<JsonObject>>{

    /**
     * Metadata key set to true on a device's channel 1 once a smoke detector test reports
     * SMOKE_TEST_OK; nothing here resets it.
     */
    private static final String SMOKE_TEST_DONE = "smokeTestDone";
    public static final String CALLER_ID_LEGACY = "legacy";
    /**
     * Event bus address that receives every outgoing message built here, both the per-client ones
     * and the UDP service message count.
     */
    public static final String QUEUE_LEGACY_BACKEND_NOTIFICATION = "QUEUE_LEGACY_BACKEND_NOTIFICATION";
    /**
     * JSON key carrying one of the NOTIFICATION_* type values below in each outgoing message.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    
    public static final String NOTIFICATION_BACKEND_NOTIFICATION = "BACKEND_NOTIFICATION";
    public static final String NOTIFICATION_SIMPLE_EVENT = "SIMPLE_EVENT";
    public static final String NOTIFICATION_INCLUDED = "INCLUDED";
    public static final String NOTIFICATION_REINCLUDED = "REINCLUDED";
    public static final String NOTIFICATION_EXCLUDED = "EXCLUDED";
    public static final String NOTIFICATION_READY_FOR_UPDATE = "READY_FOR_UPDATE";
    public static final String NOTIFICATION_SEND_UDP_SERVICE_MSG = "NOTIFICATION_SEND_UDP_SERVICE_MSG";
    
    /**
     * Key naming the target backend client in per-client messages; the UDP count message carries
     * none.
     */
    public static final String INTERFACE_ID = "INTERFACE_ID";
    /**
     * Key for array payloads: excluded addresses, ready-for-update device IDs, or the single
     * service message count.
     */
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    

    /**
     * Active service messages, one entry per device and parameter currently reported true; its
     * size is the count published over UDP. Membership depends on ServiceMessage equality.
     */
    private Set<ServiceMessage> serviceMessages = new HashSet<>();
    
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(LegacyNotificationHandler.class);
    /**
     * Response queues of callers waiting on a request, keyed by request ID; a notification
     * carrying that ID is put into the matching queue.
     */
    private LocalMap<Integer, ShareableResponseQueue> queueMap;
    /**
     * Interface ID to client, shared through Vert.x local data under "legacy.clients" and also
     * handed to the InterfaceInitializer, which saves it after removals.
     */
    private LocalMap<String, LegacyBackendClient> backendClients;
    /**
     * Device ID to the legacy addresses of the device and its channels; the same instance is
     * passed to the InterfaceInitializer, so both work on one map.
     */
    private final Map<String, List<String>> deviceAddresses = new HashMap<>();
    private InterfaceInitializer interfaceInitializer;
    /**
     * Limit from config "maxRetry" (default 10); a client whose retry count exceeds it is treated
     * as dead.
     */
    private int maxNotificationRetryCounter;
    /**
     * Read once at construction (default true); when false no client is ever considered dead,
     * whatever its retry count.
     */
    private final Boolean removeUnreachableClients;
    private boolean sendServiceMessagesOverUDP;

    public LegacyNotificationHandler() {
        logger.debug("LegacyNotificationHandler constructor");
        removeUnreachableClients = ServiceProperties.getBool("Legacy.RemoveUnreachableClients", true);
    }

    @Override
    public void start() throws Exception {
        super.start();
        // Encoding and retry limit come from the deployment config; the handler file name comes
        // from config too, but a ServiceProperties entry overrides it, and the UDP switch is read
        // from ServiceProperties only.
        final JsonObject config = vertx.getOrCreateContext().config();
        final String encoding = config.getString("Legacy.Encoding", "UTF-8");
        this.maxNotificationRetryCounter = config.getInteger("maxRetry", 10);
        String handlerFile = config.getString("handlerFile", "/var/LegacyService.handlers");
        if (ServiceProperties.has("Legacy.HandlersFilename")) {
            handlerFile = ServiceProperties.get("Legacy.HandlersFilename");
        }
        sendServiceMessagesOverUDP = ServiceProperties.getBool("Legacy.SendUDPServiceMessages", false);
        this.backendClients = vertx.sharedData().getLocalMap("legacy.clients");
        this.interfaceInitializer = new InterfaceInitializer(backendClients, deviceAddresses, encoding, handlerFile, vertx);
        
        logger.debug("LegacyNotificationHandler start");
        // Both notification addresses share this handle method; registration messages go to the
        // initializer instead.
        vertx.eventBus().consumer("backend.notification.hmip", this);
        vertx.eventBus().consumer("central.device.command.subsystems", this);
        vertx.eventBus().consumer("legacy.interface.registration", interfaceInitializer);
        
        queueMap = vertx.sharedData().getLocalMap("legacy.response.queue");
        try {
            // The device address map is filled after the consumers are registered; a failure is
            // only logged at debug level and start continues.
            initDeviceAddressList();
        } catch (DeviceNotFoundException e) {
            logger.debug("Error on initializing device address map", e);
        }
    }
    
    /**
     * Builds the address list for every device in the shared HmIP device map. A
     * DeviceNotFoundException for one device ends the loop, so devices not yet visited get no
     * entry until they are included or reincluded; handleDeviceExcluded then falls back to the
     * device address alone.
     */
    private void initDeviceAddressList() throws DeviceNotFoundException{
        final LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData().getLocalMap("devicemanagement.hmip.devices");
        for(String deviceID : deviceMap.keySet()){
            final List<DeviceDescription> newDevicesAndChannels = DeviceUtil.getDeviceDescriptionsByID(deviceID, vertx);
            List<String> legacyDeviceAddresses = newDevicesAndChannels.stream().map(device->device.getAddress()).collect(Collectors.toList());
            deviceAddresses.put(deviceID, legacyDeviceAddresses);
        }
    }

    public void handle(Message<JsonObject> message) {
        // The body is parsed twice: first into a base DTO only to read its notification type, then
        // into the type-specific DTO that type supplies, so the casts in the switch below match.
        INotificationDTO notificationDTO = new BaseNotificationDTO();
        notificationDTO.init(message.body());
        notificationDTO = notificationDTO.getNotificationType().getNotificationDTO();
        notificationDTO.init(message.body());
        if (logger.isTraceEnabled()) {
            logger.trace(notificationDTO.getNotificationType() + " : " + message.body().toString());
        } 
        // Drops the message when the caller ID is null. Otherwise only callers "legacy", "event"
        // and "pending" pass, except CENTRAL_DEVICE_COMMAND, which passes with any non-null caller
        // ID. Example: caller "app" with RECEIVED_STATUS_DATA is dropped; caller "app" with
        // CENTRAL_DEVICE_COMMAND is forwarded.
        if (notificationDTO.getCallerId() == null //
                || (!(notificationDTO.getCallerId().equals(CALLER_ID_LEGACY) //
                || notificationDTO.getCallerId().equals("event") //
                || notificationDTO.getCallerId().equals("pending")) //
                && notificationDTO.getNotificationType() != BackendNotificationType.CENTRAL_DEVICE_COMMAND)) {
            
            return;
        }
        // Handlers append the interface ID of each client found dead, so removal happens only
        // after all handlers have finished iterating the client map.
        List<String> deadBackends = new ArrayList<>();
        switch (notificationDTO.getNotificationType()) {
            case DEVICE_EXCLUDED :
                handleDeviceExcluded(((DeviceNotificationDTO)notificationDTO).getDeviceId(), deadBackends);
                // After an exclusion, service messages of devices no longer in the device map are
                // dropped and the count is republished.
                cleanupServiceMessages();
                break;
            case DEVICE_INCLUDED :
                for(DeviceDTO deviceDTO : ((AccessPointDevicesNotificationDTO)notificationDTO).getDeviceDTOs()){
                    handleDeviceIncluded(deviceDTO.getDeviceId(), deadBackends);
                }
                break;
            case DEVICE_REINCLUDED :
                for(DeviceDTO deviceDTO : ((AccessPointDevicesNotificationDTO)notificationDTO).getDeviceDTOs()){
                    handleDeviceReIncluded(deviceDTO.getDeviceId(), deadBackends);
                }
                break;
            case RECEIVED_STATUS_DATA :
                // The initiator is informed when the request ID is non-negative, or, for a
                // negative ID, when a queue is registered under it; the status is then still
                // broadcast to all clients.
                if (notificationDTO.getRequestId() >= 0 || queueMap.get(notificationDTO.getRequestId()) != null) {
                    tryToInformInitiator(message, notificationDTO.getRequestId());
                }
                handleReceivedStatusData((DeviceChannelValuesNotificationDTO)notificationDTO, deadBackends);
                break;
            case RECEIVED_STATUS_DATA_TRANSACTION :
                if (notificationDTO.getRequestId() >= 0 || queueMap.get(notificationDTO.getRequestId()) != null) {
                    tryToInformInitiator(message, notificationDTO.getRequestId());
                }
                handleReceivedStatusDataTransaction((DeviceChannelsValuesNotificationDTO)notificationDTO, deadBackends);
                break;
            case RECEIVED_ACCESS_POINT_STATUS_DATA :
                handleReceivedStatusData((DeviceChannelValuesNotificationDTO)notificationDTO, deadBackends);
                break;
            case DEVICE_CONFIGURATION_PENDING_CHANGED :
                handleConfigurationPendingChanged((DeviceConfigurationPendingNotificationDTO)notificationDTO, deadBackends);
                break;
            case DEVICE_READY_FOR_UPDATE :
                // The raw "list.device" array from the body is forwarded unchanged, not read from
                // the DTO.
                handleDeviceReadyForUpdate(message.body().getJsonArray("list.device"), deadBackends);
                break;
            case DUTY_CYCLE_EVENT :
                handleDutyCycleEvent(message.body().getString("accesspoint.id"),
                                message.body().getFloat("accesspoint.dutycycle"), deadBackends);
                break;
            case CENTRAL_DEVICE_COMMAND :
                handleCentralDeviceCommand((CentralDeviceCommandNotificationDTO)notificationDTO, deadBackends);
                break;
            default :
                // Other types are only handed to a waiting initiator, and only for non-negative
                // request IDs; nothing is sent to clients.
                if (notificationDTO.getRequestId() >= 0) {
                    tryToInformInitiator(message, notificationDTO.getRequestId());
                }
                break;
        }
        if (deadBackends.size() > 0) {
            for (String interfaceID : deadBackends) {
                LegacyBackendClient client = backendClients.remove(interfaceID);
                // the same interface may be listed more than once when several devices were handled
                if (client != null) {
                    logger.warn("Remove interface: " + interfaceID + " http URL: " + client.getHttpURL()
                            + " from client list because of communication problem");
                }
            }
            // Called once per message, after all removals, and only when at least one dead client
            // was recorded.
            interfaceInitializer.saveClients();
        }
    }

    /**
     * Sends the access point's duty cycle as a DUTY_CYCLE simple event, using the access point ID
     * as device ID. The discard switch is read from ServiceProperties on every event, not cached
     * at start.
     */
    private void handleDutyCycleEvent(String accessPointID, float dutyCycleValue, List<String> deadBackends) {
        if(ServiceProperties.getBool("Legacy.DiscardDutyCycleEvents", false)){
            return;
        }
        // The same loop shape recurs in each fan-out below: dead clients are recorded and skipped,
        // the rest get their own message.
        for (String interfaceID : backendClients.keySet()) {
            LegacyBackendClient client = backendClients.get(interfaceID);
            if (isClientDead(client)) {
                deadBackends.add(interfaceID);
                continue;
            }
            final JsonObject data = new JsonObject();
            data.put(INTERFACE_ID, interfaceID);
            data.put(NOTIFICATION_TYPE, NOTIFICATION_SIMPLE_EVENT);
            data.put("device.id", accessPointID);
            data.put("device.parameter.name", "DUTY_CYCLE");
            data.put("device.parameter.value", dutyCycleValue);
            vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
        }
    }

    /**
     * Forwards the device ID list to every live client as a READY_FOR_UPDATE notification.
     */
    private void handleDeviceReadyForUpdate(JsonArray deviceIds, List<String> deadBackends) {
        for (String interfaceID : backendClients.keySet()) {
            LegacyBackendClient client = backendClients.get(interfaceID);
            if (isClientDead(client)) {
                deadBackends.add(interfaceID);
                continue;
            }
            final JsonObject data = new JsonObject();
            data.put(INTERFACE_ID, interfaceID);
            data.put(NOTIFICATION_TYPE, NOTIFICATION_READY_FOR_UPDATE);
            data.put(NOTIFICATION_DATA, deviceIds);
            vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
        }
        
    }

    /**
     * Dead means removal is enabled and the retry count is strictly above the limit. Example with
     * limit 10: count 11 is dead, count 10 is still served.
     */
    private boolean isClientDead(LegacyBackendClient client) {
        if(removeUnreachableClients && client.getRetryCount() > maxNotificationRetryCounter ){
            return true;
        }
        return false;
    }

    /**
     * Puts the whole notification body into the caller's response queue. A missing queue or an
     * interrupted put is only logged at trace level, so the broadcast that follows still happens.
     */
    private void tryToInformInitiator(Message<JsonObject> message, int responseID) {
        ShareableResponseQueue responseQueue = queueMap.get(responseID);
        if (responseQueue != null) {
            try {
                responseQueue.put(message.body());
            } catch (InterruptedException e) {
                logger.trace("The response could not be added to the queue", e);
            }
        } else {
            logger.trace("No queue known for response ID: " + responseID);
        }
    }

    /**
     * Uses the cached addresses of the device and its channels; for an unknown device it falls
     * back to a list with the device's own legacy address. Link info is removed by device ID and
     * metadata by the device's legacy address before any client is told.
     */
    private void handleDeviceExcluded(String deviceID, List<String> deadBackends) {
        final List<String> deletedDevicesAndChannels = new ArrayList<>(deviceAddresses.getOrDefault(deviceID,
                Collections.singletonList(DeviceUtil.getDeviceLegacyAddress(deviceID))));
        LinkUtil.removeAllLinkInfo(deviceID);
        MetadataUtil.removeAllMetaData(DeviceUtil.getDeviceLegacyAddress(deviceID));
        for (String interfaceID : backendClients.keySet()) {
            LegacyBackendClient client = backendClients.get(interfaceID);
            if (isClientDead(client)) {
                deadBackends.add(interfaceID);
                continue;
            }
            final JsonObject data = new JsonObject();
            data.put(INTERFACE_ID, interfaceID);
            data.put(NOTIFICATION_TYPE, NOTIFICATION_EXCLUDED);
            // Every live client gets the same address list as EXCLUDED data.
            data.put(NOTIFICATION_DATA, new JsonArray(deletedDevicesAndChannels));
            vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
        }
    }

    /**
     * Looks up the device's descriptions, caches their addresses, and announces the device ID as
     * INCLUDED to every live client. If the device cannot be found, the cache is not touched and
     * no client is notified.
     */
    private void handleDeviceIncluded(String deviceID, List<String> deadBackends) {
        try {
            final List<DeviceDescription> newDevicesAndChannels = DeviceUtil.getDeviceDescriptionsByID(deviceID, vertx);
            List<String> legacyDeviceAddresses = newDevicesAndChannels.stream().map(device->device.getAddress()).collect(Collectors.toList());
            deviceAddresses.put(deviceID, legacyDeviceAddresses);
            for (String interfaceID : backendClients.keySet()) {
                LegacyBackendClient client = backendClients.get(interfaceID);
                if (isClientDead(client)) {
                    deadBackends.add(interfaceID);
                    continue;
                }
                final JsonObject data = new JsonObject();
                data.put(INTERFACE_ID, interfaceID);
                data.put(NOTIFICATION_TYPE, NOTIFICATION_INCLUDED);
                data.put("device.id", deviceID);
                vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
            }
        } catch (DeviceNotFoundException e) {
            logger.debug("The new included device is again unknown",e);
        }
    }

    /**
     * As with inclusion, clients receive an INCLUDED message, not REINCLUDED, followed by a simple
     * event that sets UPDATE_PENDING to false on channel 0 of the device.
     */
    private void handleDeviceReIncluded(String deviceID, List<String> deadBackends) {
        try {
            final List<DeviceDescription> newDevicesAndChannels = DeviceUtil.getDeviceDescriptionsByID(deviceID, vertx);
            List<String> legacyDeviceAddresses = newDevicesAndChannels.stream().map(device->device.getAddress()).collect(Collectors.toList());
            deviceAddresses.put(deviceID, legacyDeviceAddresses);
            for (String interfaceID : backendClients.keySet()) {
                LegacyBackendClient client = backendClients.get(interfaceID);
                if (isClientDead(client)) {
                    deadBackends.add(interfaceID);
                    continue;
                }
                final JsonObject data = new JsonObject();
                data.put(INTERFACE_ID, interfaceID);
                data.put(NOTIFICATION_TYPE, NOTIFICATION_INCLUDED);
                data.put("device.id", deviceID);
                vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);

                final JsonObject updatePendingMsg = new JsonObject();
                updatePendingMsg.put(INTERFACE_ID, interfaceID);
                updatePendingMsg.put(NOTIFICATION_TYPE, NOTIFICATION_SIMPLE_EVENT);
                updatePendingMsg.put("device.id", DeviceUtil.getChannelAddress(deviceID, 0));
                updatePendingMsg.put("device.parameter.name", "UPDATE_PENDING");
                updatePendingMsg.put("device.parameter.value", false);
                vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, updatePendingMsg);
            }
        } catch (DeviceNotFoundException e) {
            logger.debug("The re included device is again unknown",e);
        }
    }

    /**
     * Forwards the command's JSON form to each live client as a BACKEND_NOTIFICATION.
     */
    private void handleCentralDeviceCommand(CentralDeviceCommandNotificationDTO notificationDTO, List<String> deadBackends) {
        for (String interfaceID : backendClients.keySet()) {
            LegacyBackendClient client = backendClients.get(interfaceID);
            if (isClientDead(client)) {
                deadBackends.add(interfaceID);
                continue;
            }
            final JsonObject data = notificationDTO.toJson();
            data.put(INTERFACE_ID, interfaceID);
            data.put(NOTIFICATION_TYPE, NOTIFICATION_BACKEND_NOTIFICATION);
            vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
        }
    }

    /**
     * Reports the pending configuration flag as a CONFIG_PENDING simple event on channel 0. With
     * UDP enabled it also passes the flag to the service message tracking, which acts only if
     * CONFIG_PENDING counts as a service message parameter.
     */
    private void handleConfigurationPendingChanged(DeviceConfigurationPendingNotificationDTO notificationDTO, List<String> deadBackends) {
        for (String interfaceID : backendClients.keySet()) {
            LegacyBackendClient client = backendClients.get(interfaceID);
            if (isClientDead(client)) {
                deadBackends.add(interfaceID);
                continue;
            }
            final JsonObject data = new JsonObject();
            data.put(INTERFACE_ID, interfaceID);
            data.put(NOTIFICATION_TYPE, NOTIFICATION_SIMPLE_EVENT);
            data.put("device.id", DeviceUtil.getChannelAddress(notificationDTO.getDeviceId(), 0));
            data.put("device.parameter.name", "CONFIG_PENDING");
            data.put("device.parameter.value", notificationDTO.getConfigurationPending());
            vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
        }
        if (sendServiceMessagesOverUDP) {
            sendUDPServiceMessageBackendNotification(notificationDTO.getDeviceId(), "CONFIG_PENDING", notificationDTO.getConfigurationPending());
        }
    }

    /**
     * Broadcasts the channel values, marks a passed smoke test, then feeds boolean service message
     * parameters into the UDP tracking.
     */
    private void handleReceivedStatusData(DeviceChannelValuesNotificationDTO notificationDTO, List<String> deadBackends) {
        for (String interfaceID : backendClients.keySet()) {
            LegacyBackendClient client = backendClients.get(interfaceID);
            if (isClientDead(client)) {
                deadBackends.add(interfaceID);
                continue;
            }
            final JsonObject data = notificationDTO.toJson();
            data.put(INTERFACE_ID, interfaceID);
            data.put(NOTIFICATION_TYPE, NOTIFICATION_BACKEND_NOTIFICATION);
            vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
        }
        // Only channel 1 is checked; any other test result leaves the existing metadata as it is.
        if (notificationDTO.getChannelIndex() == 1
                && notificationDTO.getDeviceParameter("SMOKE_DETECTOR_TEST_RESULT") != null) {
            if (SmokeDetectorTestResult.SMOKE_TEST_OK.name().equals(notificationDTO.getDeviceParameter("SMOKE_DETECTOR_TEST_RESULT"))) {
                MetadataUtil.setMetaData(DeviceUtil.getChannelAddress(notificationDTO.getDeviceId(), 1),
                                SMOKE_TEST_DONE, true);
            }
        }
        if (sendServiceMessagesOverUDP) {
            for (String parameter : notificationDTO.getDeviceParameterKeys()) {
                if (ServiceMessage.isServiceMessageParameter(parameter)) {
                    Object o = notificationDTO.getDeviceParameter(parameter);
                    // Non-boolean values of service message parameters are ignored here.
                    if (o instanceof Boolean) {
                        sendUDPServiceMessageBackendNotification(notificationDTO.getDeviceId(), parameter,
                                        ((Boolean)o).booleanValue());
                    }
                }
            }
        }        
    }
    
    /**
     * Works like handleReceivedStatusData for a notification that carries several channels: the
     * smoke test result is read from channel 1 only, while service message parameters are scanned
     * on every channel.
     */
    private void handleReceivedStatusDataTransaction(DeviceChannelsValuesNotificationDTO notificationDTO,
                    List<String> deadBackends) {
        for (String interfaceID : backendClients.keySet()) {
            LegacyBackendClient client = backendClients.get(interfaceID);
            if (isClientDead(client)) {
                deadBackends.add(interfaceID);
                continue;
            }
            final JsonObject data = notificationDTO.toJson();
            data.put(INTERFACE_ID, interfaceID);
            data.put(NOTIFICATION_TYPE, NOTIFICATION_BACKEND_NOTIFICATION);
            vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
        }
        if (notificationDTO.getDeviceParameter(1, "SMOKE_DETECTOR_TEST_RESULT") != null) {
            if (SmokeDetectorTestResult.SMOKE_TEST_OK.name().equals(notificationDTO.getDeviceParameter(1, "SMOKE_DETECTOR_TEST_RESULT"))) {
                MetadataUtil.setMetaData(DeviceUtil.getChannelAddress(notificationDTO.getDeviceId(), 1),
                                SMOKE_TEST_DONE, true);
            }
        }
        if (sendServiceMessagesOverUDP) {
            for (Integer channelIndex : notificationDTO.getChannels()) {
                for (String parameter : notificationDTO.getDeviceChannelParameterKeys(channelIndex)) {
                    if (ServiceMessage.isServiceMessageParameter(parameter)) {
                        Object o = notificationDTO.getDeviceParameter(channelIndex, parameter);
                        if (o instanceof Boolean) {
                            sendUDPServiceMessageBackendNotification(notificationDTO.getDeviceId(), parameter,
                                            ((Boolean)o).booleanValue());
                        }
                    }
                }
            }
        }
    }    
    /**
     * Adds the device-parameter entry when the value is true and removes it when false, and
     * publishes the new count only when the set size changed. Example: with 2 entries, a new true
     * makes 3 and sends 3; a false for an entry not present keeps 2 and sends nothing.
     */
    private void sendUDPServiceMessageBackendNotification(String deviceId, String paramName, boolean value) {
        if (sendServiceMessagesOverUDP && ServiceMessage.isServiceMessageParameter(paramName)) {
            int oldSize = serviceMessages.size();
            ServiceMessage serviceMessage = new ServiceMessage(deviceId, paramName);
            if (value) {
                serviceMessages.add(serviceMessage);
            } else {
                serviceMessages.remove(serviceMessage);
            }
            int newSize = serviceMessages.size();
            if (oldSize != newSize) {
                sendUDPServiceMessageBackendNotification(serviceMessages.size());
            }
        }
    }

    /**
     * Sends one message, not one per client, with the count as the only element of the data array.
     */
    private void sendUDPServiceMessageBackendNotification(int serviceMessageCount) {
        if (sendServiceMessagesOverUDP) {
            final JsonObject data = new JsonObject();
            data.put(NOTIFICATION_TYPE, NOTIFICATION_SEND_UDP_SERVICE_MSG);
            JsonArray arrray = new JsonArray();
            arrray.add(serviceMessageCount);
            data.put(NOTIFICATION_DATA, arrray);
            vertx.eventBus().send(QUEUE_LEGACY_BACKEND_NOTIFICATION, data);
        }
    }

    /**
     * Entries are collected first and removed afterwards, since removing from a HashSet while
     * iterating it with for-each can throw ConcurrentModificationException. The count is sent even
     * when nothing was removed, provided UDP service messages are enabled.
     */
    private void cleanupServiceMessages() {
        List<ServiceMessage> toDelete = new LinkedList<>();
        final LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData().getLocalMap("devicemanagement.hmip.devices");
        for (ServiceMessage serviceMessage : serviceMessages) {
            String deviceId = serviceMessage.getDeviceId();
            if (deviceMap.get(deviceId) == null) {
                toDelete.add(serviceMessage);
            }
        }
        serviceMessages.removeAll(toDelete);
        sendUDPServiceMessageBackendNotification(serviceMessages.size());
    }

}
