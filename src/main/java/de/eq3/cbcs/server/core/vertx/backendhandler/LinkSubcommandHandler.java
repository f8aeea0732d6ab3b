package de.eq3.cbcs.server.core.vertx.backendhandler;

import de.eq3.cbcs.devicedescription.LinkRole;
import de.eq3.cbcs.devicedescription.LinkType;
import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicemanagement.IChannel;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.devicemanagement.LinkState;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.server.core.backend.ParameterNotFoundException;
import de.eq3.cbcs.server.core.backend.WrongAccessPointException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.server.core.vertx.VertxNotificationUtil;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceLinkCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceLinkValuesCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.ts.TransactionSubsystemCommandType;
import de.eq3.cbcs.server.core.vertx.dto.ts.TransactionSubsystemDynamicLinkCommandDTO;
import de.eq3.cbcs.server.core.vertx.handler.GetConfigurationResponseHandler;
import de.eq3.cbcs.server.core.vertx.handler.SendLinkPendingConfigurationResponseHandler;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelLinksNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceConfigurationPendingNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.LinkPartnerDTO;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class for handling backend commands concerning links.
 */
public class LinkSubcommandHandler extends AbstractSubcommandHandler {

    /**
     * Logger
     */
    @SuppressWarnings("hiding")
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(LinkSubcommandHandler.class);

    /**
     * Creates a new LinkSubcommandHandler.
     */
    public LinkSubcommandHandler(Vertx vertx) {
        // Event bus access for responses, persistence and transactions comes from the base class.
        super(vertx);
    }

    /**
     * Handles the create link command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param firstDevice
     *            The first device
     * @param firstDeviceChannelIndex
     *            The channel index of the first device
     * @param secondDevice
     *            The second device
     * @param secondDeviceChannelIndex
     *            The channel index of the second device
     * @throws DeviceNotFoundException
     *             If a device was not found
     * @throws WrongAccessPointException
     *             If access point of one of the devices was not found
     * @throws InvalidParameterLengthException
     *             If an invalid parameter length was detected
     */
    public void handleCreateLinkCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint,
            IDevice firstDevice, int firstDeviceChannelIndex, IDevice secondDevice, int secondDeviceChannelIndex)
    throws DeviceNotFoundException, WrongAccessPointException, InvalidParameterLengthException {
        IChannel firstDeviceChannel = firstDevice.getChannel(firstDeviceChannelIndex);
        IChannel secondDeviceChannel = secondDevice.getChannel(secondDeviceChannelIndex);

        // Two channels with the same link role cannot be linked to each other, so the request is
        // answered with INVALID_CHANNEL and nothing is changed.
        if (firstDeviceChannel.getChannelDescription().getChannelTypeDescription().getLinkRole() == secondDeviceChannel.getChannelDescription()
                .getChannelTypeDescription().getLinkRole()) {
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                    BackendNotificationType.INVALID_CHANNEL));
            return;
        }

        // One shared link type is enough. If either channel lists no link types, nothing matches
        // and the request is rejected.
        boolean linkTypeMatches = false;
        for (LinkType firstLinktype : firstDeviceChannel.getChannelDescription().getChannelTypeDescription().getLinkTypes()) {
            for (LinkType secondLinktype : secondDeviceChannel.getChannelDescription().getChannelTypeDescription().getLinkTypes()) {
                if (secondLinktype.equals(firstLinktype)) {
                    linkTypeMatches = true;
                    break;
                }
            }
            if (linkTypeMatches) {
                break;
            }
        }

        if (!linkTypeMatches) {
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                    BackendNotificationType.INVALID_CHANNEL));
            return;
        }

        LinkPartner firstLinkPartner = new LinkPartner(secondDevice.getID(), secondDeviceChannelIndex, secondDevice.getAddress());
        // This check only logs. The request is not rejected, and the partner is still added with
        // TO_BE_ADDED below.
        if (firstDeviceChannel.getLinkPartners().contains(firstLinkPartner)) {
            if (logger.isTraceEnabled()) {
                logger.trace(String.format("The link that should be created already exist in the object model: %s:%d -> %s:%d",
                        firstDevice.getID(), firstDeviceChannelIndex, secondDevice.getID(), secondDeviceChannelIndex));
            }
        }

        LinkPartner secondLinkPartner = new LinkPartner(firstDevice.getID(), firstDeviceChannelIndex, firstDevice.getAddress());
        if (secondDeviceChannel.getLinkPartners().contains(secondLinkPartner)) {
            if (logger.isTraceEnabled()) {
                logger.trace(String.format("The link that should be created already exist in the object model: %s:%d -> %s:%d",
                        secondDevice.getID(), secondDeviceChannelIndex, firstDevice.getID(), firstDeviceChannelIndex));
            }
        }

        TransactionManager transactionManager = accessPoint.getTransactionManager();

        // The state is set before the partner is added and before updateLinkConfigPending runs, so
        // the pending flag and the event below already see the new link.
        firstLinkPartner.setState(LinkState.TO_BE_ADDED);
        firstDeviceChannel.addLinkPartner(firstLinkPartner);
        // updateLinkConfigPending must run before isAnyConfigurationTransmissionPending is read
        // for the event, or the event carries the old value.
        firstDevice.updateLinkConfigPending();

        /*
         * Send configuration pending event.
         */
        DeviceConfigurationPendingNotificationDTO configPendingDTO = new DeviceConfigurationPendingNotificationDTO(accessPoint.getID(),
                firstDevice.getID(), "event", -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED,
                firstDevice.isAnyConfigurationTransmissionPending());
        // The backend event and the config-pending notification are both sent for each device
        // whose links changed.
        sendBackendResponseObject(configPendingDTO.toJson());

        VertxNotificationUtil.createAndSendConfigPending(vertx, firstDevice);

        /*
         * Create persistence command.
         */
        PersistenceDeviceLinkCommandDTO commandDTO = new PersistenceDeviceLinkCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_ADD_DEVICE_LINK,
                firstDevice.getID(), firstDeviceChannelIndex, secondDevice.getID(), secondDeviceChannelIndex);
        // The link is persisted once per direction. Each device stores its own channel with the
        // other device as partner.
        sendPersistenceCommandObject(commandDTO.toJson());

        secondLinkPartner.setState(LinkState.TO_BE_ADDED);
        secondDeviceChannel.addLinkPartner(secondLinkPartner);
        secondDevice.updateLinkConfigPending();

        /*
         * Send configuration pending event.
         */
        configPendingDTO = new DeviceConfigurationPendingNotificationDTO(accessPoint.getID(), secondDevice.getID(), "event",
                -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED, secondDevice.isAnyConfigurationTransmissionPending());
        sendBackendResponseObject(configPendingDTO.toJson());

        VertxNotificationUtil.createAndSendConfigPending(vertx, secondDevice);

        /*
         * Create persistence command.
         */
        commandDTO = new PersistenceDeviceLinkCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_ADD_DEVICE_LINK,
                secondDevice.getID(), secondDeviceChannelIndex, firstDevice.getID(), firstDeviceChannelIndex);
        sendPersistenceCommandObject(commandDTO.toJson());

        // Each reachable device gets its own create transaction. The state passed along is the
        // TO_BE_ADDED set above.
        if (firstDevice.isReachable()) {
            Transaction transaction = TransactionTaskFactory.createCreateLinkTransaction(vertx, accessPoint, firstDevice, firstDeviceChannelIndex,
                    secondDevice, secondDeviceChannelIndex, callerID, requestID, firstLinkPartner.getState());
            if (transactionManager.addTransaction(transaction)) {
                startTransaction(accessPoint);
            }
        }

        if (secondDevice.isReachable()) {
            Transaction transaction = TransactionTaskFactory.createCreateLinkTransaction(vertx, accessPoint, secondDevice, secondDeviceChannelIndex,
                    firstDevice, firstDeviceChannelIndex, callerID, requestID, secondLinkPartner.getState());
            if (transactionManager.addTransaction(transaction)) {
                startTransaction(accessPoint);
            }
        }

        // When at least one device is reachable, no response is sent here.
        if (!firstDevice.isReachable() && !secondDevice.isReachable()) {
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                    BackendNotificationType.TRANSMISSION_PENDING));
        }
    }

    /**
     * Handles the remove link command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param firstDevice
     *            The first device
     * @param firstDeviceChannelIndex
     *            The channel index of the first device
     * @param secondDevice
     *            The second device
     * @param secondDeviceChannelIndex
     *            The channel index of the second device
     * @throws DeviceNotFoundException
     *             If a device was not found
     * @throws WrongAccessPointException
     *             If access point of one of the devices was not found
     * @throws InvalidParameterLengthException
     *             If an invalid parameter length was detected
     */
    public void handleRemoveLinkCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint,
            IDevice firstDevice, int firstDeviceChannelIndex, IDevice secondDevice, int secondDeviceChannelIndex)
    throws DeviceNotFoundException, WrongAccessPointException, InvalidParameterLengthException {
        IChannel firstDeviceChannel = firstDevice.getChannel(firstDeviceChannelIndex);
        IChannel secondDeviceChannel = secondDevice.getChannel(secondDeviceChannelIndex);

        LinkPartner firstLinkPartner = new LinkPartner(secondDevice.getID(), secondDeviceChannelIndex, secondDevice.getAddress());
        if (!firstDeviceChannel.getLinkPartners().contains(firstLinkPartner)) {
            if (logger.isTraceEnabled()) {
                logger.trace(String.format("The link that should be removed does not exist in the object model: %s:%d -> %s:%d", firstDevice.getID(),
                        firstDeviceChannelIndex, secondDevice.getID(), secondDeviceChannelIndex));
            }
        }

        LinkPartner secondLinkPartner = new LinkPartner(firstDevice.getID(), firstDeviceChannelIndex, firstDevice.getAddress());
        if (!secondDeviceChannel.getLinkPartners().contains(secondLinkPartner)) {
            if (logger.isTraceEnabled()) {
                logger.trace(String.format("The link that should be removed does not exist in the object model: %s:%d -> %s:%d", secondDevice.getID(),
                        secondDeviceChannelIndex, firstDevice.getID(), firstDeviceChannelIndex));
            }
        }

        // Both properties are read on every call. When they are not set, atomic notification is on
        // and transaction notification is off. Only the removal of a device-to-device link passes
        // them on.
        boolean notifyChannelStatusAtomic = Boolean
                .parseBoolean(ServiceProperties.get("Notify.Channel.Status.Atomic", "true"));
        boolean notifyChannelStatusTransaction = Boolean
                .parseBoolean(ServiceProperties.get("Notify.Channel.Status.Transaction", "false"));

        TransactionManager transactionManager = accessPoint.getTransactionManager();

        int index = firstDeviceChannel.getLinkPartners().indexOf(firstLinkPartner);
        // If this channel does not list the partner, this side is left untouched: no state change,
        // event, persistence or transaction.
        if (index != -1) {
            firstLinkPartner.setState(LinkState.TO_BE_REMOVED);
            // The freshly built partner replaces the stored entry that indexOf found equal to it,
            // now in TO_BE_REMOVED state. Whatever state the stored entry had is overwritten.
            firstDeviceChannel.getLinkPartners().set(index, firstLinkPartner);
            // updateLinkConfigPending runs before the pending event is built, so the event
            // reflects the removal.
            firstDevice.updateLinkConfigPending();

            /*
             * Send configuration pending event.
             */
            DeviceConfigurationPendingNotificationDTO configPendingDTO = new DeviceConfigurationPendingNotificationDTO(accessPoint.getID(),
                    firstDevice.getID(), "event", -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED,
                    firstDevice.isAnyConfigurationTransmissionPending());
            sendBackendResponseObject(configPendingDTO.toJson());

            VertxNotificationUtil.createAndSendConfigPending(vertx, firstDevice, notifyChannelStatusAtomic,
                    notifyChannelStatusTransaction);

            // The whole device is saved for a removal, rather than a single link command as in
            // creation.
            PersistenceDeviceCommandDTO commandDTO = new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE,
                    firstDevice.getID());
            sendPersistenceCommandObject(commandDTO.toJson());

            // A device marked TO_BE_EXCLUDED gets no removal transaction. Its link is still marked
            // TO_BE_REMOVED and saved above.
            if (firstDevice.isReachable() && firstDevice.getInclusionState() != InclusionState.TO_BE_EXCLUDED) {
                Transaction transaction = TransactionTaskFactory.createRemoveLinkTransaction(vertx, accessPoint, firstDevice,
                        firstDeviceChannelIndex, firstLinkPartner, callerID, requestID);
                if (transactionManager.addTransaction(transaction)) {
                    startTransaction(accessPoint);
                }
            } else {
                if (firstDevice.getInclusionState() == InclusionState.TO_BE_EXCLUDED) {
                    logger.debug("AP {}: Device {} skip creating of remove link transaction, it should be excluded", accessPoint.getID(),
                            firstDevice.getID());
                }
            }
        }

        index = secondDeviceChannel.getLinkPartners().indexOf(secondLinkPartner);
        if (index != -1) {
            secondLinkPartner.setState(LinkState.TO_BE_REMOVED);
            secondDeviceChannel.getLinkPartners().set(index, secondLinkPartner);
            secondDevice.updateLinkConfigPending();

            /*
             * Send configuration pending event.
             */
            DeviceConfigurationPendingNotificationDTO configPendingDTO = new DeviceConfigurationPendingNotificationDTO(accessPoint.getID(),
                    secondDevice.getID(), "event", -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED,
                    secondDevice.isAnyConfigurationTransmissionPending());
            sendBackendResponseObject(configPendingDTO.toJson());

            VertxNotificationUtil.createAndSendConfigPending(vertx, secondDevice, notifyChannelStatusAtomic,
                    notifyChannelStatusTransaction);

            PersistenceDeviceCommandDTO commandDTO = new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE,
                    secondDevice.getID());
            sendPersistenceCommandObject(commandDTO.toJson());

            if (secondDevice.isReachable() && secondDevice.getInclusionState() != InclusionState.TO_BE_EXCLUDED) {
                Transaction transaction = TransactionTaskFactory.createRemoveLinkTransaction(vertx, accessPoint, secondDevice,
                        secondDeviceChannelIndex, secondLinkPartner, callerID, requestID);
                if (transactionManager.addTransaction(transaction)) {
                    startTransaction(accessPoint);
                }
            } else {
                if (secondDevice.getInclusionState() == InclusionState.TO_BE_EXCLUDED) {
                    logger.debug("AP {}: Device {} skip creating of remove link transaction, it should be excluded", accessPoint.getID(),
                            secondDevice.getID());
                }
            }

            // TRANSMISSION_PENDING is sent when neither side queued a removal: both are
            // unreachable, or one is unreachable while the other is marked TO_BE_EXCLUDED. This
            // check runs only when the second channel listed the partner.
            if ((!firstDevice.isReachable() && !secondDevice.isReachable())
                    || (!firstDevice.isReachable() && secondDevice.getInclusionState() == InclusionState.TO_BE_EXCLUDED)
                    || (!secondDevice.isReachable() && firstDevice.getInclusionState() == InclusionState.TO_BE_EXCLUDED)) {
                sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                        BackendNotificationType.TRANSMISSION_PENDING));
            }
        }
    }

    /**
     * Handles the create central device link command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param firstDevice
     *            The first device
     * @param firstDeviceChannelIndex
     *            The channel index of the first device
     * @param centralDeviceChannelIndex
     *            The central device channel index
     * @throws DeviceNotFoundException
     *             If a device was not found
     * @throws WrongAccessPointException
     *             If access point of one of the devices was not found
     * @throws InvalidParameterLengthException
     *             If an invalid parameter length was detected
     */
    public void handleCreateCentralDeviceLinkCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice firstDevice,
            int firstDeviceChannelIndex, int centralDeviceChannelIndex) throws DeviceNotFoundException, WrongAccessPointException,
            InvalidParameterLengthException {
        IChannel firstDeviceChannel = firstDevice.getChannel(firstDeviceChannelIndex);

        // Only SENDER and RECEIVER channels can be linked to the central device. Any other role is
        // answered with INVALID_CHANNEL.
        if (firstDeviceChannel.getChannelDescription().getChannelTypeDescription().getLinkRole() != LinkRole.SENDER
                && firstDeviceChannel.getChannelDescription().getChannelTypeDescription().getLinkRole() != LinkRole.RECEIVER) {
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                    BackendNotificationType.INVALID_CHANNEL));
            return;
        }

        // The central device is identified by the fixed id "CENTRAL_DEVICE" and the access point's
        // address. The removal and configuration handlers build the same partner, so these values
        // must stay in step.
        LinkPartner firstLinkPartner = new LinkPartner("CENTRAL_DEVICE", centralDeviceChannelIndex, accessPoint.getAddress());
        if (firstDeviceChannel.getLinkPartners().contains(firstLinkPartner)) {
            if (logger.isTraceEnabled()) {
                logger.trace(String.format("The link that should be created already exist in the object model: %s:%d -> %s:%d",
                        firstDevice.getID(), firstDeviceChannelIndex, "CENTRAL_DEVICE", centralDeviceChannelIndex));
            }
        }

        TransactionManager transactionManager = accessPoint.getTransactionManager();

        firstLinkPartner.setState(LinkState.TO_BE_ADDED);
        firstDeviceChannel.addLinkPartner(firstLinkPartner);
        // updateLinkConfigPending runs before the pending flag is read for the event below.
        firstDevice.updateLinkConfigPending();

        /*
         * Send configuration pending event.
         */
        DeviceConfigurationPendingNotificationDTO configPendingDTO = new DeviceConfigurationPendingNotificationDTO(accessPoint.getID(),
                firstDevice.getID(), "event", -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED,
                firstDevice.isAnyConfigurationTransmissionPending());
        sendBackendResponseObject(configPendingDTO.toJson());

        VertxNotificationUtil.createAndSendConfigPending(vertx, firstDevice);

        /*
         * Create persistence command.
         */
        PersistenceDeviceLinkCommandDTO commandDTO = new PersistenceDeviceLinkCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_ADD_DEVICE_LINK,
                firstDevice.getID(), firstDeviceChannelIndex, "CENTRAL_DEVICE", centralDeviceChannelIndex);
        sendPersistenceCommandObject(commandDTO.toJson());

        // An unreachable device keeps the link as TO_BE_ADDED and the caller gets
        // TRANSMISSION_PENDING straight away.
        if (firstDevice.isReachable()) {
            Transaction transaction = TransactionTaskFactory.createCreateCentralDeviceLinkTransaction(vertx, accessPoint, firstDevice,
                    firstDeviceChannelIndex, centralDeviceChannelIndex, callerID, requestID, firstLinkPartner.getState());
            if (transactionManager.addTransaction(transaction)) {
                startTransaction(accessPoint);
            }
        } else {
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                    BackendNotificationType.TRANSMISSION_PENDING));
        }
    }

    /**
     * Handles the remove central device link command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param firstDevice
     *            The first device
     * @param firstDeviceChannelIndex
     *            The channel index of the first device
     * @param centralDeviceChannelIndex
     *            The central device channel index
     * @throws DeviceNotFoundException
     *             If a device was not found
     * @throws WrongAccessPointException
     *             If access point of one of the devices was not found
     * @throws InvalidParameterLengthException
     *             If an invalid parameter length was detected
     */
    public void handleRemoveCentralDeviceLinkCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice firstDevice,
            int firstDeviceChannelIndex, int centralDeviceChannelIndex) throws DeviceNotFoundException, WrongAccessPointException,
            InvalidParameterLengthException {
        IChannel firstDeviceChannel = firstDevice.getChannel(firstDeviceChannelIndex);

        LinkPartner firstLinkPartner = new LinkPartner("CENTRAL_DEVICE", centralDeviceChannelIndex, accessPoint.getAddress());
        if (!firstDeviceChannel.getLinkPartners().contains(firstLinkPartner)) {
            if (logger.isTraceEnabled()) {
                logger.trace(String.format("The link that should be removed does not exist in the object model: %s:%d -> %s:%d", firstDevice.getID(),
                        firstDeviceChannelIndex, "CENTRAL_DEVICE", centralDeviceChannelIndex));
            }
        }

        TransactionManager transactionManager = accessPoint.getTransactionManager();

        int index = firstDeviceChannel.getLinkPartners().indexOf(firstLinkPartner);
        // A central link that is not listed is answered with RESPONSE_NAK. The two-device removal
        // sends no answer in that case.
        if (index != -1) {
            firstLinkPartner.setState(LinkState.TO_BE_REMOVED);
            firstDeviceChannel.getLinkPartners().set(index, firstLinkPartner);
            firstDevice.updateLinkConfigPending();

            /*
             * Send configuration pending event.
             */
            DeviceConfigurationPendingNotificationDTO configPendingDTO = new DeviceConfigurationPendingNotificationDTO(accessPoint.getID(),
                    firstDevice.getID(), "event", -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED,
                    firstDevice.isAnyConfigurationTransmissionPending());
            sendBackendResponseObject(configPendingDTO.toJson());

            VertxNotificationUtil.createAndSendConfigPending(vertx, firstDevice);

            PersistenceDeviceCommandDTO commandDTO = new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE,
                    firstDevice.getID());
            sendPersistenceCommandObject(commandDTO.toJson());

            // Both an unreachable device and one marked TO_BE_EXCLUDED leave the link as
            // TO_BE_REMOVED, and the caller gets TRANSMISSION_PENDING.
            if (firstDevice.isReachable() && firstDevice.getInclusionState() != InclusionState.TO_BE_EXCLUDED) {
                Transaction transaction = TransactionTaskFactory.createRemoveCentralDeviceLinkTransaction(vertx, accessPoint, firstDevice,
                        firstDeviceChannelIndex, centralDeviceChannelIndex, callerID, requestID);
                if (transactionManager.addTransaction(transaction)) {
                    startTransaction(accessPoint);
                }
            } else {
                if (firstDevice.getInclusionState() == InclusionState.TO_BE_EXCLUDED) {
                    logger.debug("AP {}: Device {} skip creating of remove link transaction, it should be excluded", accessPoint.getID(),
                            firstDevice.getID());
                }
                sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                        BackendNotificationType.TRANSMISSION_PENDING));
            }
        } else {
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                    BackendNotificationType.RESPONSE_NAK));
        }
    }

    /**
     * Handles the get links command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param device
     *            The device
     * @param channelIndex
     *            The channel index of the device
     */
    public void handleGetLinksCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex) {
        IChannel channel = device.getChannel(channelIndex);
        ArrayList<LinkPartnerDTO> links = new ArrayList<LinkPartnerDTO>();
        // The list comes from the object model, not the device. It includes partners in any
        // pending state, TO_BE_REMOVED ones included, and carries only the partner id and channel
        // index. A channel without partners gives an empty list.
        for (LinkPartner link : channel.getLinkPartners()) {
            links.add(new LinkPartnerDTO(link.getLinkPartnerID(), link.getChannelIndex()));
        }

        DeviceChannelLinksNotificationDTO notification = new DeviceChannelLinksNotificationDTO(
                accessPoint.getID(), device.getID(), channelIndex, callerID, requestID, BackendNotificationType.RESPONSE_LINK_LIST, links);

        sendBackendResponseObject(notification.toJson());
    }

    /**
     * Handles the ask links command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param device
     *            The device
     * @param channelIndex
     *            The channel index of the device
     * @throws DeviceNotFoundException
     *             If a device was not found
     * @throws WrongAccessPointException
     *             If access point of one of the devices was not found
     */
    public void handleAskLinksCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex)
    throws DeviceNotFoundException, WrongAccessPointException {

        // Zero is passed as the starting position of the link request.
        byte startIndex = 0;

        TransactionManager transactionManager = accessPoint.getTransactionManager();
        // The answer comes from the device through the queued transaction. This method sends no
        // response itself.
        Transaction transaction = TransactionTaskFactory.createRequestLinksTransaction(accessPoint, device, channelIndex, callerID, requestID,
                startIndex);
        if (transactionManager.addTransaction(transaction)) {
            startTransaction(accessPoint);
        }
    }

    /**
     * Handles the set link config command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param device
     *            The device
     * @param channelIndex
     *            The channel index of the device
     * @param linkPartnerDevice
     *            The link partner device
     * @param linkPartnerChannelIndex
     *            The channel index of the link partner device
     *
     * @throws ParameterNotFoundException
     *             If a parameter was not found
     * @throws ConversionException
     *             If a conversion error occurred
     * @throws DeviceNotFoundException
     *             If a device was not found
     * @throws WrongAccessPointException
     *             If access point of one of the devices was not found
     */
    public void handleSetLinkConfigCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice device,
            int channelIndex, IDevice linkPartnerDevice, int linkPartnerChannelIndex, Map<String, Object> parameters)
            throws ParameterNotFoundException, ConversionException, DeviceNotFoundException, WrongAccessPointException {

        IChannel channel = device.getChannel(channelIndex);

        // The partner is looked up by id, channel index and address. If it is not listed, index is
        // -1, and the shared handler fails on it.
        final int index = channel.getLinkPartners().indexOf(new LinkPartner(linkPartnerDevice.getID(), linkPartnerChannelIndex,
                linkPartnerDevice.getAddress()));

        handleSetLinkConfigCommandForLinkPartnerIndex(callerID, requestID, accessPoint, device, channelIndex, linkPartnerDevice.getID(),
                linkPartnerChannelIndex, parameters, channel, index);
    }

    /**
     * Handles the set central link config command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param device
     *            The device
     * @param channelIndex
     *            The channel index of the device
     * @param linkPartnerChannelIndex
     *            The channel index of the link partner device
     *
     * @throws ParameterNotFoundException
     *             If a parameter was not found
     * @throws ConversionException
     *             If a conversion error occurred
     * @throws DeviceNotFoundException
     *             If a device was not found
     * @throws WrongAccessPointException
     *             If access point of one of the devices was not found
     */
    public void handleSetCentralLinkConfigCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice device,
            int channelIndex, int linkPartnerChannelIndex, Map<String, Object> parameters) throws ParameterNotFoundException, ConversionException,
            DeviceNotFoundException, WrongAccessPointException {

        IChannel channel = device.getChannel(channelIndex);

        // Builds the same central partner as the create and remove handlers, so an existing
        // central link is found.
        final int index = channel.getLinkPartners()
                .indexOf(new LinkPartner("CENTRAL_DEVICE", linkPartnerChannelIndex, accessPoint.getAddress()));

        handleSetLinkConfigCommandForLinkPartnerIndex(callerID, requestID, accessPoint, device, channelIndex, "CENTRAL_DEVICE",
                linkPartnerChannelIndex, parameters, channel, index);
    }

    /**
     * Handles the set link config command for a given link partner index.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param device
     *            The device
     * @param channelIndex
     *            The channel index of the device
     * @param linkPartnerDeviceId
     *            The device id of the link partner device
     * @param linkPartnerChannelIndex
     *            The channel index of the link partner device
     * @param parameters
     *            The parameters map
     * @param channel
     *            The channel object
     * @param index
     *            The link partner index of this channel
     */
    public void handleSetLinkConfigCommandForLinkPartnerIndex(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice device,
            int channelIndex, String linkPartnerDeviceId, int linkPartnerChannelIndex, Map<String, Object> parameters, IChannel channel, int index) {
        // The index must point at an existing entry. Both callers pass the result of indexOf,
        // which is -1 when the channel does not list the partner, and List.get(-1) then throws
        // IndexOutOfBoundsException before any state is changed.
        final LinkPartner linkPartner = channel.getLinkPartners().get(index);
        // A pending add is kept as TO_BE_ADDED_AND_CONFIGURED so the link is still created along
        // with the new values. Every other state, including TO_BE_REMOVED and an earlier
        // TO_BE_ADDED_AND_CONFIGURED, becomes TO_BE_CONFIGURED.
        if (linkPartner.getState() == LinkState.TO_BE_ADDED) {
            linkPartner.setState(LinkState.TO_BE_ADDED_AND_CONFIGURED);
        } else {
            linkPartner.setState(LinkState.TO_BE_CONFIGURED);
        }
        channel.getLinkPartners().set(index, linkPartner);
        // updateLinkConfigPending runs before the event reads the pending flag.
        device.updateLinkConfigPending();

        /*
         * Send configuration pending event.
         */
        DeviceConfigurationPendingNotificationDTO configPendingDTO = new DeviceConfigurationPendingNotificationDTO(accessPoint.getID(),
                device.getID(), "event", -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED,
                device.isAnyConfigurationTransmissionPending());
        sendBackendResponseObject(configPendingDTO.toJson());

        VertxNotificationUtil.createAndSendConfigPending(vertx, device);

        PersistenceDeviceLinkValuesCommandDTO commandDTO = new PersistenceDeviceLinkValuesCommandDTO(
                PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK, device.getID(), channelIndex, linkPartnerDeviceId,
                linkPartnerChannelIndex, parameters);

        // The pending values are saved before anything is sent. The callback then loads them back,
        // so the device receives what was persisted rather than the in-memory map.
        sendPersistenceCommandObject(commandDTO.toJson(), new Handler<AsyncResult<Message<JsonObject>>>() {
            @Override
            public void handle(AsyncResult<Message<JsonObject>> event) {
                // Reachability is checked when the persistence reply arrives, not when the request
                // came in. An unreachable device keeps its pending values and the caller gets
                // TRANSMISSION_PENDING.
                if (device.isReachable()) {
                    // The partner id and channel index come from the stored LinkPartner rather
                    // than the method arguments. They are equal to the arguments because indexOf
                    // matched on them.
                    PersistenceDeviceLinkCommandDTO commandDTO = new PersistenceDeviceLinkCommandDTO(
                            PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_LINK, device.getID(), channelIndex,
                            linkPartner.getLinkPartnerID(), linkPartner.getChannelIndex());
                    sendPersistenceCommandObject(commandDTO.toJson(), new SendLinkPendingConfigurationResponseHandler(vertx, device, linkPartner,
                            channelIndex, accessPoint, callerID, requestID));
                } else {
                    sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
                            BackendNotificationType.TRANSMISSION_PENDING));
                }
            }
        });
    }

    /**
     * Handles the get link config command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param device
     *            The device
     * @param channelIndex
     *            The channel index of the device
     * @param linkPartnerDeviceID
     *            The device id of the link partner device
     * @param linkPartnerChannelIndex
     *            The channel index of the link partner device
     */
    public void handleGetLinkConfigCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex,
            String linkPartnerDeviceID, int linkPartnerChannelIndex) {
        // The configuration is read from persistence, not from the device.
        // GetConfigurationResponseHandler turns the reply into the caller's response.
        PersistenceDeviceLinkCommandDTO commandDTO = new PersistenceDeviceLinkCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_LINK,
                device.getID(), channelIndex, linkPartnerDeviceID, linkPartnerChannelIndex);

        GetConfigurationResponseHandler responseHandler = new GetConfigurationResponseHandler(vertx, accessPoint.getID(), device.getID(), channelIndex,
                callerID, requestID);

        sendPersistenceCommandObject(commandDTO.toJson(), responseHandler);
    }

    /**
     * Handles the ask link config command.
     *
     * @param callerID
     *            callerID
     * @param requestID
     *            requestID
     * @param accessPoint
     *            The access point
     * @param device
     *            The device
     * @param channelIndex
     *            The channel index of the device
     * @param linkPartnerDeviceID
     *            The device id of the link partner device
     * @param linkPartnerChannelIndex
     *            The channel index of the link partner device
     */
    public void handleAskLinkConfigCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex,
            String linkPartnerDeviceID, int linkPartnerChannelIndex) {
        TransactionSubsystemDynamicLinkCommandDTO commandDTO = new TransactionSubsystemDynamicLinkCommandDTO(accessPoint.getID(), device.getID(),
                TransactionSubsystemCommandType.DYNAMIC_TRANSACTION_COMMAND_START_LINKCONFIG, callerID, requestID, channelIndex, linkPartnerDeviceID,
                linkPartnerChannelIndex);

        // The read from the device is delegated to the transaction subsystem over the event bus.
        // No transaction is queued here.
        vertx.eventBus().send("transaction.subsystem", commandDTO.toJson());
    }

    /**
     * Handles the send unconditional switch command.
     *
     * @param callerId
     *            callerID
     * @param requestId
     *            requestID
     * @param accessPoint
     *            The access point
     * @param device
     *            The device
     * @param channelIndex
     *            The channel index of the device
     * @param isLongPress
     *            Flag indicating long press
     */
    public void handleSendUnconditionalSwitchCommand(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint, IDevice device,
            int channelIndex, boolean isLongPress) {
        TransactionManager transactionManager = accessPoint.getTransactionManager();

        ArrayList<Object> taskList = new ArrayList<Object>();

        ArrayList<IDevice> devices = new ArrayList<IDevice>();
        devices.add(device);

        // The device address string is converted to bytes for the frame. The sender field is three
        // zero bytes.
        byte[] deviceAddress = ByteArrayUtils.getBytes(device.getAddress());
        // The channel index is narrowed to a byte. Values from 128 to 255 keep their bits but
        // appear as negative, and values above 255 lose their high bits.
        taskList.add(
                new SendFrameCommand(
                        HomeMaticIPFrameFactory.createUnconditionalSwitchCommand(
                                new byte[3], deviceAddress, false, accessPoint.getApplicationSequenceNumber(), (byte) channelIndex, isLongPress,
                                accessPoint.getApplicationSequenceNumber(), true),
                        device.getListenerMode()));

        // The priority follows the device's listener mode, so the frame is sent the way that
        // device listens.
        Transaction transaction = new Transaction(taskList, TransactionPriority.getByListenerMode(device.getListenerMode()), callerId, requestId,
                devices);
        if (transactionManager.addTransaction(transaction)) {
            startTransaction(accessPoint);
        }
    }

    /**
     * Handles the send unconditional switch command for multiple devices.
     *
     * @param callerId
     *            callerID
     * @param requestId
     *            requestID
     * @param accessPoint
     *            The access point
     * @param devices
     *            The devices
     * @param channelIndex
     *            The channel index of all devices
     * @param eventCounter
     *            The static event counter
     * @param isLongPress
     *            Flag indicating long press
     */
    public void handleSendUnconditionalSwitchMultiDeviceCommand(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint,
            List<IDevice> devices, int channelIndex, int eventCounter, boolean isLongPress) {
        TransactionManager transactionManager = accessPoint.getTransactionManager();

        /*
         * If there are more than one device make a broadcast call.
         */
        if (devices.size() > 1) {
            ArrayList<Object> taskList = new ArrayList<Object>();
            ListenerMode listenerMode = ListenerMode.PERMANENT_LISTENER;

            /*
             * Check the listeners of the devices.
             */
            for (IDevice device : devices) {
                // Triple burst wins as soon as one device needs it. Single burst is remembered but
                // the scan continues in case a triple-burst device follows. With only permanent
                // listeners the default stays. For example, PERMANENT and SINGLE gives SINGLE, and
                // SINGLE and TRIPLE gives TRIPLE.
                if (ListenerMode.TRIPLE_BURST_LISTENER.equals(device.getListenerMode())) {
                    listenerMode = ListenerMode.TRIPLE_BURST_LISTENER;
                    break;
                }
                if (ListenerMode.SINGLE_BURST_LISTENER.equals(device.getListenerMode())) {
                    listenerMode = ListenerMode.SINGLE_BURST_LISTENER;
                }
            }

            // 0xF00001
            byte[] allDevicesAddress = ByteArrayUtils.getBytes("F00001");
            taskList.add(
                    new SendFrameCommand(
                            HomeMaticIPFrameFactory.createUnconditionalSwitchCommand(
                                    new byte[3], allDevicesAddress, false, accessPoint.getApplicationSequenceNumber(),
                                    (byte) channelIndex, isLongPress, (byte) (eventCounter & 0xFF), false),
                            listenerMode, false));

            // The broadcast transaction lists all devices and takes its priority from the
            // strongest listener mode found above.
            Transaction allDevsTransaction = new Transaction(taskList, TransactionPriority.getByListenerMode(listenerMode), callerId, requestId,
                    devices);

            if (transactionManager.addTransaction(allDevsTransaction)) {
                startTransaction(accessPoint);
            }
        }

        /*
         * Create unconditional switch command for each device.
         */
        for (IDevice device : devices) {
            // Each device gets a transaction of its own, so each one is queued with its own
            // listener mode and priority.
            List<IDevice> singleDeviceList = new ArrayList<IDevice>(1);
            singleDeviceList.add(device);
            byte[] deviceAddress = ByteArrayUtils.getBytes(device.getAddress());

            ArrayList<Object> taskList = new ArrayList<Object>();
            taskList.add(
                    new SendFrameCommand(
                            HomeMaticIPFrameFactory.createUnconditionalSwitchCommand(
                                    new byte[3], deviceAddress, false, accessPoint.getApplicationSequenceNumber(),
                                    (byte) channelIndex, isLongPress, (byte) (eventCounter & 0xFF), true),
                            device.getListenerMode()));

            Transaction transaction = new Transaction(taskList, TransactionPriority.getByListenerMode(device.getListenerMode()), callerId, requestId,
                    singleDeviceList);
            if (transactionManager.addTransaction(transaction)) {
                startTransaction(accessPoint);
            }
        }
    }
}
