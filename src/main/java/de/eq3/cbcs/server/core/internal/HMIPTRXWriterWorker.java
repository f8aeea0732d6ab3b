/*
 * Turns HMIP commands queued for an access point into calls on a HomeMaticIPTRXCommAdapter. The
 * abstract writer worker invokes each overridden hook with the access point, its adapter and the
 * command. Every adapter call is tagged with the access point ID and, except for disconnect, with
 * the current transaction ID from the access point's transaction manager, so replies can be
 * matched to the running transaction. In most hooks an exception from the adapter is logged at
 * debug level and ends the transaction through abortTransaction. Inclusion data comes either from
 * the adapter or from the inherited implementation, depending on the KeyServer.Mode property and
 * the access point's whitelist.
 */
package de.eq3.cbcs.server.core.internal;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.InclusionMetadata;
import de.eq3.cbcs.hmipcommand.AddLinkPartnerCommand;
import de.eq3.cbcs.hmipcommand.GetConnectionDataCommand;
import de.eq3.cbcs.hmipcommand.GetInclusionDataCommand;
import de.eq3.cbcs.hmipcommand.ICommand;
import de.eq3.cbcs.hmipcommand.RemoveLinkPartnerCommand;
import de.eq3.cbcs.hmipcommand.SendFrameOnOtauIntervalCommand;
import de.eq3.cbcs.hmipcommand.SendInclusionAcceptWithLocalKey;
import de.eq3.cbcs.hmipcommand.SetIPAddressCommand;
import de.eq3.cbcs.lib.communicationadapter.BurstMode;
import de.eq3.cbcs.lib.communicationadapter.ICommunicationAdapter;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HomeMaticIPTRXCommAdapter;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.HMIPAbstractWriterWorker;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;

/**
 * The Worker for AP Commands and Protocol Commands
 *
 */
public class HMIPTRXWriterWorker extends HMIPAbstractWriterWorker {

    /** The Logger */
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(HMIPTRXWriterWorker.class);

    /**
     * Both type checks must pass before anything happens. If the command is not an
     * AddLinkPartnerCommand or the adapter is not a TRX adapter, the method returns without
     * calling the adapter and without aborting. Before the adapter is called, the link partner's
     * IP address must match a device already known to the access point.
     */
    @Override
    protected void addLinkPartner(ShareableHMIPAccessPoint accessPoint, ICommunicationAdapter hmipAdapter,
            ICommand command) {
        if (command instanceof AddLinkPartnerCommand) {
            if (hmipAdapter instanceof HomeMaticIPTRXCommAdapter) {
                HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
                AddLinkPartnerCommand addLinkPartner = (AddLinkPartnerCommand) command;
                // Devices are looked up by the hex string of the command's IP address bytes. The
                // access point's device registry must therefore use the same hex form as its key,
                // or the lookup returns null and the transaction is aborted.
                IDevice device = accessPoint.getDevice(ByteArrayUtils.getHexString(addLinkPartner.getIpAddress()));
                if (device == null) {
                    logger.debug("AP {}: Could not add Link Partner, device not known", accessPoint.getID());
                    // With no device to link, the transaction cannot continue, so it is aborted
                    // instead of left waiting for a reply that will not come.
                    this.abortTransaction(accessPoint, hmipAdapter);
                } else {
                    // The guard avoids building three hex strings when debug logging is off.
                    if(logger.isDebugEnabled()) {
                        logger.debug("AP {}: Inclusion {}: Step 4.1 Add Link Partner {} (Router {})", accessPoint.getID(), device.getID(), ByteArrayUtils.getHexString(addLinkPartner.getIpAddress()), ByteArrayUtils.getHexString(addLinkPartner.getRouterAddress()));
                    }
                    try {
                        adapter.addLinkPartner(
                                // Addresses are read as 24-bit values (3 bytes)
                                ByteArrayUtils.readInt(addLinkPartner.getIpAddress(), 0, 3),
                                addLinkPartner.getOperationMode(),
                                ByteArrayUtils.readInt(addLinkPartner.getRouterAddress(), 0, 3),
                                accessPoint.getID(),
                                accessPoint.getTransactionManager().getCurrentTransactionID());
                    } catch (Exception e) {
                        this.logger.debug("AP " + accessPoint.getID() + " : Could not add link partner", e);
                        // Any failure in the adapter call, including one from reading the
                        // addresses, ends the transaction.
                        this.abortTransaction(accessPoint, hmipAdapter);
                    }
                }
            }
        }
    }

    /**
     * Unlike addLinkPartner, this does not check that the device is known to the access point.
     * Only the first three bytes of the IP address are sent, together with the access point and
     * transaction IDs.
     */
    @Override
    protected void removeLinkPartner(ShareableHMIPAccessPoint accessPoint, ICommunicationAdapter hmipAdapter,
            ICommand command) {
        if (command instanceof RemoveLinkPartnerCommand) {
            if (hmipAdapter instanceof HomeMaticIPTRXCommAdapter) {
                HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
                RemoveLinkPartnerCommand removeLinkPartner = (RemoveLinkPartnerCommand) command;
                try {
                    // The address is read as a 24-bit value (3 bytes)
                    adapter.removeLinkPartner(ByteArrayUtils.readInt(removeLinkPartner.getIpAddress(), 0, 3),
                            accessPoint.getID(),
                            accessPoint.getTransactionManager().getCurrentTransactionID());
                } catch (Exception e) {
                    this.logger.debug("AP " + accessPoint.getID() + ": Could not remove link partner", e);
                    this.abortTransaction(accessPoint, hmipAdapter);
                }
            }
        }
    }

    /**
     * The IP address bytes are passed to setDefaultIP as they are, without the 24-bit conversion
     * used for link partners.
     */
    @Override
    protected void setAddress(ShareableHMIPAccessPoint accessPoint, ICommunicationAdapter hmipAdapter, ICommand command) {
        if (command instanceof SetIPAddressCommand) {
            if (hmipAdapter instanceof HomeMaticIPTRXCommAdapter) {
                HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
                SetIPAddressCommand setAddressCommand = (SetIPAddressCommand) command;
                try {
                    adapter.setDefaultIP(setAddressCommand.getIPAddress(), accessPoint.getID(),
                            accessPoint.getTransactionManager().getCurrentTransactionID());
                } catch (Exception e) {
                    this.logger.debug("AP " + accessPoint.getID() + ": Could not set ip address", e);
                    this.abortTransaction(accessPoint, hmipAdapter);
                }
            }
        }
    }

    /**
     * Picks one of two sources for the inclusion data of a joining device. Without an inclusion
     * request frame there is nothing to resolve, so the transaction is aborted at once.
     */
    @Override
    protected void getInclusionData(ShareableHMIPAccessPoint accessPoint, ICommunicationAdapter hmipAdapter,
            ICommand command) {
        // This cast happens before the instanceof check further down, so a command of another type
        // fails here rather than being skipped.
        GetInclusionDataCommand inclusionDataRequest = (GetInclusionDataCommand) command;
        DeviceInclusionRequestFrame inclusionRequest = inclusionDataRequest.getInclusionRequest();
        if (inclusionRequest == null) {
            logger.debug("No inclusion request given, abort transaction");
            this.abortTransaction(accessPoint, hmipAdapter);
            return;
        }

        // The device ID used for the whitelist lookup is the hex string of the request's SGTIN.
        final String deviceId = ByteArrayUtils.getHexString(inclusionRequest.getSGTIN());

        // The mode defaults to "KEYSERVER" when the property is not set. "LOCAL" always uses the
        // inherited implementation. "KEYSERVER_LOCAL" uses it only for whitelisted devices in
        // local-key mode. Any other value asks the adapter.
        String keyServerMode = ServiceProperties.get("KeyServer.Mode", "KEYSERVER");
        boolean inclusionDataMocked = false;
        if (keyServerMode.equals("LOCAL")) {
            inclusionDataMocked = true;
        } else if (keyServerMode.equals("KEYSERVER_LOCAL")) {
            // Only devices with local keys should be included locally
            InclusionMetadata metaData = accessPoint.getInclusionDataFromWhiteList(deviceId);
            // Example: in KEYSERVER_LOCAL mode, a device that is missing from the whitelist, or
            // whose key mode is not VIA_DEVICE_LOCAL_KEY, leaves the flag false and is resolved
            // through the adapter.
            if (metaData != null && metaData.getKeyMode().equals(InclusionKeyMode.VIA_DEVICE_LOCAL_KEY)) {
                inclusionDataMocked = true;
            }
        }
        if (inclusionDataMocked) {
            // Delegates to the inherited getInclusionData instead of sending a request through the
            // TRX adapter.
            super.getInclusionData(accessPoint, hmipAdapter, command);
        } else {
            if (command instanceof GetInclusionDataCommand) {
                try {
                    HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
                    // Forwards the SGTIN, nonce and one-time key of the joining device from the
                    // request frame.
                    adapter.getInclusionData(inclusionRequest.getSGTIN(), inclusionRequest.getNonce(),
                            inclusionRequest.getJoiningDeviceOTK(), accessPoint.getID(),
                            accessPoint.getTransactionManager().getCurrentTransactionID());
                } catch (Exception e) {
                    this.logger.debug("AP " + accessPoint.getID() + ": Could not request key server data", e);
                    this.abortTransaction(accessPoint, hmipAdapter);
                }
            }
        }
    }

    /**
     * Forwards the access point's nonce and WebSocket key to the adapter so it can request
     * connection data. The cast on the next line happens before the type check.
     */
    @Override
    protected void getConnectionData(ShareableHMIPAccessPoint accessPoint, ICommunicationAdapter hmipAdapter,
            ICommand command) {
        GetConnectionDataCommand connectionDataRequest = (GetConnectionDataCommand) command;

        if (command instanceof GetConnectionDataCommand) {
            try {
                HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
                adapter.getConnectionData(connectionDataRequest.getAccessPointNonce(),
                        connectionDataRequest.getAccessPointWebSocketKey(), accessPoint.getID(),
                        accessPoint.getTransactionManager().getCurrentTransactionID());
            } catch (Exception e) {
                this.logger.debug("AP " + accessPoint.getID() + ": Could not request key server data", e);
                this.abortTransaction(accessPoint, hmipAdapter);
            }
        }
    }

    /**
     * Asks the adapter to factory-reset itself. The cast is outside the try block, so a wrong
     * adapter type is not turned into an abort here.
     */
    @Override
    protected void exececuteCommadapterFactoryResetCommand(ShareableHMIPAccessPoint accessPoint,
            ICommunicationAdapter hmipAdapter, ICommand command) {
        HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
        try {
            adapter.factoryReset(accessPoint.getID(), accessPoint.getTransactionManager().getCurrentTransactionID());
        } catch (Exception e) {
            this.logger.debug("AP " + accessPoint.getID() + ": Factory reset failed.", e);
            this.abortTransaction(accessPoint, hmipAdapter);
        }
    }

    /**
     * Requests the adapter's duty cycle. Any reply is matched to the current transaction by its
     * ID.
     */
    @Override
    protected void exececuteCommadapterGetDutyCycleCommand(ShareableHMIPAccessPoint accessPoint,
            ICommunicationAdapter hmipAdapter, ICommand command) {
        HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
        try {
            adapter.getDutyCycle(accessPoint.getID(), accessPoint.getTransactionManager().getCurrentTransactionID());
        } catch (Exception e) {
            this.logger.debug("AP " + accessPoint.getID() + ": Get Duty Cycle failed.", e);
            this.abortTransaction(accessPoint, hmipAdapter);
        }
    }

    /**
     * Requests the adapter's carrier sense value, using the same abort-on-failure pattern as the
     * duty cycle request.
     */
    @Override
    protected void exececuteCommadapterGetCarrierSenseCommand(ShareableHMIPAccessPoint accessPoint,
            ICommunicationAdapter hmipAdapter, ICommand command) {
        HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
        try {
            adapter.getCarrierSense(accessPoint.getID(), accessPoint.getTransactionManager().getCurrentTransactionID());
        } catch (Exception e) {
            this.logger.debug("AP " + accessPoint.getID() + ": Get Carrier Sense failed.", e);
            this.abortTransaction(accessPoint, hmipAdapter);
        }
    }

    /**
     * Requests the adapter's default IP. This is the read counterpart of setAddress.
     */
    @Override
    protected void exececuteCommadapterGetDefaultIpCommand(ShareableHMIPAccessPoint accessPoint,
            ICommunicationAdapter hmipAdapter, ICommand command) {
        HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
        try {
            adapter.getDefaultIP(accessPoint.getID(), accessPoint.getTransactionManager().getCurrentTransactionID());
        } catch (Exception e) {
            this.logger.debug("AP " + accessPoint.getID() + ": Get Default IP failed.", e);
            this.abortTransaction(accessPoint, hmipAdapter);
        }
    }

    /**
     * Sends the command's frame data on the OTAU interval, first translating the command's send
     * mode into an adapter burst mode.
     */
    @Override
    protected void sendProtocolFrameOnOtauInterval(ShareableHMIPAccessPoint accessPoint,
            ICommunicationAdapter hmipAdapter,  ICommand command) {
        HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
        try {
            SendFrameOnOtauIntervalCommand sendFrame = (SendFrameOnOtauIntervalCommand) command;
            BurstMode burstMode = BurstMode.Normal;

            // Map the send mode to a burst mode
            switch (sendFrame.getSentMode())
            {
                // Example: SINGLE_BURST_LISTENER and CYCLIC_AND_SINGLE_BURST_LISTENER both map to
                // Burst, and the two triple variants map to TrippleBurst. Every other send mode
                // falls through to Normal.
                case SINGLE_BURST_LISTENER:
                case CYCLIC_AND_SINGLE_BURST_LISTENER:
                    burstMode = BurstMode.Burst;
                    break;
                case TRIPLE_BURST_LISTENER:
                case CYCLIC_AND_TRIPLE_BURST_LISTENER:
                    burstMode = BurstMode.TrippleBurst;
                    break;
                default:
                    burstMode = BurstMode.Normal;
            }

            // The first argument tells the adapter whether to start a new OTAU interval before
            // sending the data.
            adapter.sendOnOtauInterval(sendFrame.isStartNewOtauInterval(),
                                       sendFrame.getData(),
                                       burstMode,
                                       accessPoint.getID(),
                                       accessPoint.getTransactionManager().getCurrentTransactionID());
        } catch (Exception e) {
            this.logger.debug("AP " + accessPoint.getID() + ": Send protocol frame on OTAU interval failed.", e);
            this.abortTransaction(accessPoint, hmipAdapter);
        }
    }

    /**
     * Cancels the adapter's OTAU interval within the current transaction. On failure the
     * transaction is aborted.
     */
    @Override
    protected void cancelOtauInterval(ShareableHMIPAccessPoint accessPoint,
                                      ICommunicationAdapter hmipAdapter,
                                      ICommand command) {
        HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
        try {
            adapter.cancelOtauInterval(accessPoint.getID(), accessPoint.getTransactionManager().getCurrentTransactionID());
        } catch (Exception e) {
            this.logger.debug("AP " + accessPoint.getID() + ": Cancel OTAU interval failed.", e);
            this.abortTransaction(accessPoint, hmipAdapter);
        }
    }

    /**
     * Sends the inclusion accept with a local key, either directly or through a router. Which path
     * is used depends on the header of the original inclusion request.
     */
    @Override
    protected void sendInclusionAcceptWithLocalKey(ShareableHMIPAccessPoint accessPoint, ICommunicationAdapter hmipAdapter, SendInclusionAcceptWithLocalKey command) {
        HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
        try {
            // Get the routing of the inclusion request and check if it was routed
            byte[] ipSourceOfRequest = command.getInclusionRequest().getHeader().getIpSource();
            // The destination is the request's IP source, read over the full array length rather
            // than a fixed three bytes.
            int destiantionAddress = ByteArrayUtils.readInt(ipSourceOfRequest, 0, ipSourceOfRequest.length);
            int routerAddress = ByteArrayUtils.readInt(command.getInclusionRequest().getHeader().getSource(), 0, command.getInclusionRequest().getHeader().getSource().length);
            // Example: if the header's IP source and its source decode to the same value, the
            // request came straight from the device and the router argument is null. If they
            // differ, the source bytes are passed as the router address.
            boolean routed = (routerAddress != destiantionAddress);

            // The new device address is decoded over its full array length and sent as an int.
            int newDeviceAddress = ByteArrayUtils.readInt(command.getNewDeviceAddress(), 0, command.getNewDeviceAddress().length);

            // Send the accepted status frame via routed or direct
            if(routed) {
                adapter.sendInclusionAcceptWithLocalKey(
                        destiantionAddress,
                        command.getInclusionRequest().getSGTIN(),
                        command.getInclusionRequest().getNonce(),
                        command.getInclusionRequest().getJoiningDeviceOTK(),
                        command.getLocalKey(),
                        newDeviceAddress,
                        command.getSequenceNumber(),
                        accessPoint.getID(),
                        accessPoint.getTransactionManager().getCurrentTransactionID(),
                        command.getInclusionRequest().getHeader().getSource());
            } else {
                // The direct call matches the routed one except that its last argument, the
                // router, is null.
                adapter.sendInclusionAcceptWithLocalKey(
                        destiantionAddress,
                        command.getInclusionRequest().getSGTIN(),
                        command.getInclusionRequest().getNonce(),
                        command.getInclusionRequest().getJoiningDeviceOTK(),
                        command.getLocalKey(),
                        newDeviceAddress,
                        command.getSequenceNumber(),
                        accessPoint.getID(),
                        accessPoint.getTransactionManager().getCurrentTransactionID(),
                        null);
            }
        } catch (Exception e) {
            this.logger.debug("AP " + accessPoint.getID() + ": Cancel OTAU interval failed.", e);
            this.abortTransaction(accessPoint, hmipAdapter);
        }
    }

    /**
     * The disconnect call has no try block, and only the access point ID is passed. The next
     * queued command is processed only when disconnectAccessPoint returns true. On false, the
     * method neither continues nor aborts the transaction.
     */
    @Override
    protected void disconnectAccessPoint(ShareableHMIPAccessPoint accessPoint, ICommunicationAdapter hmipAdapter, ICommand command) {
        HomeMaticIPTRXCommAdapter adapter = (HomeMaticIPTRXCommAdapter) hmipAdapter;
        if(adapter.disconnectAccessPoint(accessPoint.getID())) {
            this.handleNextCommand(accessPoint, hmipAdapter);
        }
    }
}
