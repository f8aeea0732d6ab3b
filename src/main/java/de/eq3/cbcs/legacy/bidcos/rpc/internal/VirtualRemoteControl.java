package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.LinkInfo;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.LinkShortInfo;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParameterDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.command.VirtualRemoteControlCommandDTO;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.Shareable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is used to create the virtual remote control device.
 */
@SuppressWarnings({"unused"})
public class VirtualRemoteControl implements Shareable {
    // Logger
    private final IEQ3Logger logger = EQ3LoggerFactory.getLogger(VirtualRemoteControl.class);

    // Constants
    public static final String VERTX_VRC_MAP_IDENTIFIER = "LegacyAPIVirtualRemoteControlMap";
    public static final String VERTX_VRC_MAP_KEY_INSTANCE = "LegacyAPIVirtualRemoteControlInstanceKey";
    public static final String VERTX_VRC_MAP_KEY_ENABLED = "LegacyAPIVirtualRemoteControlEnabledKey";

    // Members
    private final VRCLegacyApiNotificationHandler notificationHandler;
    private final boolean virtualRemoteControlEnabled;

    // Device descriptions
    private DeviceDescription deviceDescription;
    private List<DeviceDescription> channelDescriptions;
    private ParamsetDescription valuesParamsetDescription;


    // Configuration properties
    private final String id;
    private final String address;
    private final String fullAccesspointId;
    private final int firstChannelIndex;
    private final int lastChannelIndex;
    private final int numberOfChannels;
    private final int reservedChannel;

    // The caches are plain HashMaps with no locking. They are mutated from handleKeyPress and
    // updateLinkCache on whatever thread calls them.
    private HashMap<Integer,List<String>> linkCache = new HashMap<>();
    private HashMap<Integer,Byte> eventCounter = new HashMap<>();
    private boolean linkCacheValid = false;

    /**
     * The device type of the virtual remote control
     */
    private final static String deviceType = "HmIP-RCV-50";

    /**
     * The device sub-type of the virtual remote control
     */
    private final static String deviceSubType = "RCV50";

    /**
     * Channel id for the device
     */
    private final static int DEVICE_CHANNEL_INDEX = -1;

    /**
     * Channel id if an error occurred parsing the channel from deviceId
     */
    private final static int DEVICE_CHANNEL_PARSE_ERROR = -2;

    /**
     * Constant for the short key press "virtual" event
     */
    private static final String PRESS_SHORT = "PRESS_SHORT";

    /**
     * Constant for the long key press "virtual" event
     */
    private static final String PRESS_LONG = "PRESS_LONG";

    /**
     * Constructor to create a new instance of the virtual remote control
     *
     * @param accessPointId      Serial number of the corresponding HomeMatic IP access point.
     * @param accessPointAddress Address of the corresponding access point, used as radio address.
     * @param vertx              {@link Vertx} instance to store local Vertx objects / data.
     */
    public VirtualRemoteControl(String accessPointId, String accessPointAddress, Vertx vertx) {
        if(logger.isTraceEnabled()) {
            logger.trace("Genesis");
        }

        this.fullAccesspointId = accessPointId;
        // All incoming ids are compared against this legacy address, not against the full access
        // point id.
        this.id = DeviceUtil.getDeviceLegacyAddress(accessPointId);
        this.address = accessPointAddress;
        this.virtualRemoteControlEnabled = ServiceProperties.getBool("Legacy.VirtualRemoteControl.Enabled", false);
        this.firstChannelIndex = ServiceProperties.getInt("Legacy.VirtualRemoteControl.ChannelIndex.First", 0);
        this.lastChannelIndex = ServiceProperties.getInt("Legacy.VirtualRemoteControl.ChannelIndex.Last", 50);
        this.reservedChannel = ServiceProperties.getInt("Legacy.VirtualRemoteControl.ChannelIndex.Reserverd", 63);
        // Clamped so an inverted range gives 0 instead of a negative count. The defaults 0..50
        // give 51 channels.
        this.numberOfChannels = lastChannelIndex - firstChannelIndex + 1 < 0 ? 0 : lastChannelIndex - firstChannelIndex + 1;

        // Save enabled flag to vertx local map
        vertx.sharedData().getLocalMap(VERTX_VRC_MAP_IDENTIFIER).put(VERTX_VRC_MAP_KEY_ENABLED, virtualRemoteControlEnabled);

        // Create device descriptions
        createDeviceDescription();

        // Create values parameter set description
        createValuesParamsetDescription();

        // Prepare notification handler
        this.notificationHandler = new VRCLegacyApiNotificationHandler(this.fullAccesspointId, vertx);
        if(logger.isTraceEnabled()) {
            logger.trace("VirtualRemoteControl is " + (this.virtualRemoteControlEnabled ? "enabled":"disabled"));
        }
        // This runs last because it passes this to DeviceUtil.getAllLinks and then filters links
        // through isIdMatching and the channel range. Those depend on id and the indices set
        // above.
        updateLinkCache(vertx);
    }

    /**
     * Creates the device description
     */
    private void createDeviceDescription() {
        // Create channels
        channelDescriptions = new ArrayList<>();
        // Channels are created from 0 up to lastChannelIndex regardless of firstChannelIndex, so a
        // channel's list position equals its index.
        String[] channelNames = new String[lastChannelIndex + 1];

        for (int channelIndex = 0; channelIndex <= lastChannelIndex; channelIndex++) {
            channelDescriptions.add(createChannelDescription(channelIndex));
            channelNames[channelIndex] = id + ":" + channelIndex;
        }

        // Device descriptions
        deviceDescription = new DeviceDescription();
        deviceDescription.setAddress(id);
        deviceDescription.setAesActive(1);
        deviceDescription.setAvailableFirmwareVersion("0.0.0");
        deviceDescription.setChildren(channelNames);
        deviceDescription.setDirection(0);
        deviceDescription.setFirmwareUpdateState("UP_TO_DATE");
        deviceDescription.setFirmwareVersion("1.0.0");
        deviceDescription.setFlags(9);
        deviceDescription.setGroup("");
        deviceDescription.setIndex(0);
        deviceDescription.setInterfaceSerialNumber("");
        deviceDescription.setLinkSourceRoles("");
        deviceDescription.setLinkTargetRoles("");
        deviceDescription.setParamSets(new String[]{"MASTER"});
        deviceDescription.setParent("");
        deviceDescription.setParentType("");

        // The radio address is the access point address read as an integer. If parsing fails it
        // stays unset and only an error is logged.
        byte[] addressBytes = ByteArrayUtils.getBytes(address);

        try {
            deviceDescription.setRadioAddress(ByteArrayUtils.readInt(addressBytes, 0, addressBytes.length));
        }
        catch (InvalidParameterLengthException e) {
            if(logger.isErrorEnabled()) {
                logger.error("Error parsing device radio address.", e);
            }
        }

        deviceDescription.setRoaming(0);
        deviceDescription.setRxMode(1);
        deviceDescription.setSubtype(deviceSubType);
        deviceDescription.setTeam("");
        deviceDescription.setTeamChannels(new String[]{});
        deviceDescription.setTeamTag("");
        deviceDescription.setType(deviceType);
        deviceDescription.setUpdatable(false);
        deviceDescription.setVersion(1);
    }

    /**
     * Creates a channel description
     *
     * @param index index of the channel to be created
     * @return DeviceDescription object describing the newly created channel
     */
    private DeviceDescription createChannelDescription(int index) {
        // Channel 0 is the maintenance channel. It has no LINK paramset and no link source role,
        // which is why the link and paramset paths require an index above 0.
        boolean isMaintenanceChannel = index == 0;

        DeviceDescription channelDescription = new DeviceDescription();
        channelDescription.setAddress(id + ":" + index);
        channelDescription.setAesActive(1);
        channelDescription.setAvailableFirmwareVersion("");
        channelDescription.setChildren(new String[]{});
        channelDescription.setDirection(isMaintenanceChannel ? 0 : 1);
        channelDescription.setFirmwareUpdateState("UP_TO_DATE");
        channelDescription.setFirmwareVersion("1.0.0");
        channelDescription.setFlags(9);
        channelDescription.setGroup("");
        channelDescription.setIndex(index);
        channelDescription.setInterfaceSerialNumber("");
        channelDescription.setLinkSourceRoles(isMaintenanceChannel ? "" : "REMOTE_CONTROL");
        channelDescription.setLinkTargetRoles("");
        channelDescription.setParamSets(isMaintenanceChannel ?
                new String[]{"MASTER", "VALUES"} :
                new String[]{"MASTER", "VALUES", "LINK"});
        channelDescription.setParent(id);
        channelDescription.setParentType(deviceType);
        channelDescription.setRadioAddress(0);
        channelDescription.setRoaming(0);
        channelDescription.setRxMode(0);
        channelDescription.setSubtype("");
        channelDescription.setTeam("");
        channelDescription.setTeamChannels(new String[]{});
        channelDescription.setTeamTag("");
        channelDescription.setType(isMaintenanceChannel ? "MAINTENANCE" : "KEY_TRANSCEIVER");
        channelDescription.setVersion(1);
        channelDescription.setUpdatable(false);

        return channelDescription;
    }

    /**
     * return a device description object related to the given channel index
     *
     * @param channelIndex Index of the requested channel
     * @return Either a {@link DeviceDescription} object representing the requested object or an empty
     * DeviceDescription if no matching channel description was found
     */
    public DeviceDescription getChannelDescription(int channelIndex) {
        if(logger.isTraceEnabled()) {
            logger.trace(String.format("getChannelDescription(channelIndex=%d)", channelIndex));
        }
        // The fast path relies on list position equalling channel index and verifies it. Anything
        // else falls back to a linear search. Callers never get null; a miss returns an empty
        // DeviceDescription.
        if (channelIndex <  channelDescriptions.size()) {
            final DeviceDescription channelDescription = channelDescriptions.get(channelIndex);
            if (channelDescription != null && channelDescription.getIndex() == channelIndex) {
                if(logger.isTraceEnabled()) {
                    logger.trace(String.format("getChannelDescription(channelIndex=%d) - Channel description found by index", channelIndex));
                }
                return channelDescriptions.get(channelIndex);
            }
        }
        else {
            // we need to search by channel index
            for(DeviceDescription channelDescription : channelDescriptions) {
                if (channelDescription.getIndex() == channelIndex) {
                    if(logger.isTraceEnabled()) {
                        logger.trace(String.format("getChannelDescription(channelIndex=%d) - Channel description found by search", channelIndex));
                    }
                    return channelDescription;
                }
            }
        }

        return new DeviceDescription();
    }

    /**
     * Returns a list of {@link DeviceDescription} objects, one for each channel
     *
     * @return List of {@link DeviceDescription} objects
     */
    public List<DeviceDescription> getChannelDescriptions() {
        if(logger.isTraceEnabled()) {
            logger.trace("getChannelDescriptions()");
        }
        return channelDescriptions;
    }

    /**
     * Returns the {@link DeviceDescription} for a given id (can be the full id or a channel id of this device.
     *
     * @param id Id of the virtual remote control / channel of the virtual remote control
     *
     * @return {@link DeviceDescription} representing the addressed channel of the virtual remote control
     */
    public DeviceDescription getDeviceDescription(String id) {
        if(logger.isTraceEnabled()) {
            logger.trace("getDeviceDescription()");
        }

        int chIndex = getChannelIndexFromId(id);
        switch (chIndex) {
            case DEVICE_CHANNEL_PARSE_ERROR:
                throw NotificationUtil.getRpcRemoteException(new DeviceNotFoundException());
            case DEVICE_CHANNEL_INDEX:
                return deviceDescription;
            default:
                return getChannelDescription(chIndex);
        }
    }

    /**
     * Returns the device description for the virtual remote control.
     *
     * @return Device description
     */
    public DeviceDescription getDeviceDescription() {
        return deviceDescription;
    }

    /**
     * Returns a {@link ParamsetDescription} object representing the parameter set description for either the whole
     * device or one of it's channels - depending on the id parameter.
     *
     * @param id          id of the channel (this can either be the full deviceId (<serial>) or a channel specific id
     *                    (<serial>:0))
     * @param paramset "MASTER", "VALUES" or "LINK", depending on the addressed device or channel
     * @return ParamsetDescription
     */
    public RpcStruct getParamsetDescription(String id, String paramset) {
        if(logger.isTraceEnabled()) {
            logger.trace(String.format("getParamsetDescription(id=%s, paramset=%s)", id, paramset));
        }

        if (!isIdMatching(id)) {
            if(logger.isDebugEnabled()) {
                logger.trace("getParamsetDescription() - Called for not matching id=%s", id);
            }

            throw NotificationUtil.getRpcRemoteException(new DeviceNotFoundException());
        }

        int channel = getChannelIndexFromId(id);

        if (channel > 0) {
            if ("MASTER".equals(paramset) || "LINK".equals(paramset)) {
                return new ParamsetDescription(new RpcStruct());
            }
            else if ("VALUES".equals(paramset)) {
                // Every key channel returns this same shared instance, so it must not be modified
                // per channel.
                return valuesParamsetDescription;
            }
            else {
                throw NotificationUtil.getUnknownParamsetRpcRemoteException(paramset);
            }
        }
        else if (channel == 0) {
            if ("MASTER".equals(paramset) || "VALUES".equals(paramset)) {
                return new ParamsetDescription(new RpcStruct());
            }
            else {
                throw NotificationUtil.getUnknownParamsetRpcRemoteException(paramset);
            }
        }
        else if (channel == DEVICE_CHANNEL_INDEX) {
            if ("MASTER".equals(paramset)) {
                return new ParamsetDescription(new RpcStruct());
            }
            else {
                throw NotificationUtil.getUnknownParamsetRpcRemoteException(paramset);
            }
        }
        else if (channel == DEVICE_CHANNEL_PARSE_ERROR) {
            throw NotificationUtil.getRpcRemoteException(new DeviceNotFoundException());
        }
        else {
            // Reached only for parsed indices below -2, which requires a negative configured first
            // index.
            throw NotificationUtil.getRpcRemoteException((JsonObject) null);
        }
    }

    /**
     * Extracts the channel index from the channel id which consists of the serial (&lt;serial&gt;) and the channel index
     * (&lt;serial&gt;:&lt;index&gt;).
     *
     * @param deviceId Id of the device / channel to check
     * @return
     * <ul>
     * <li>
     * &gt;= 0 the parsed channelIndex
     * </li>
     * <li>-1 - if deviceId contained no channel index and was identical to serial
     * </li>
     * <li>-2 - if an error occurred trying to parse the channel index or it is outside the configured range
     * </li>
     *
     * </ul>
     */
    private int getChannelIndexFromId(String deviceId) {
        if(logger.isTraceEnabled()) {
            logger.trace(String.format("getChannelIndexFromId(deviceId=%s)", deviceId));
        }
        // With limit 2 everything after the first colon stays in parts[1]. "X:1:2" therefore fails
        // to parse and yields -2, while an id without a colon yields -1.
        String[] parts = deviceId.split(":", 2);
        if (parts.length == 2) {
            try {
                int i = Integer.valueOf(parts[1]);
                // An index outside [firstChannelIndex, lastChannelIndex] is reported the same way
                // as a parse failure. With the defaults, "X:51" gives -2.
                final int retVal = (i >= firstChannelIndex && i <= lastChannelIndex) ? i : DEVICE_CHANNEL_PARSE_ERROR;
                if(logger.isTraceEnabled()) {
                    logger.trace(String.format("getChannelIndexFromId() returning %d", retVal));
                }
                return retVal;
            }
            catch (Exception e) {
                if(logger.isTraceEnabled()) {
                    logger.trace(String.format("getChannelIndexFromId() returning %d", DEVICE_CHANNEL_PARSE_ERROR));
                }
                return DEVICE_CHANNEL_PARSE_ERROR;
            }
        }
        else if (parts.length == 1) {
            if(logger.isTraceEnabled()) {
                logger.trace(String.format("getChannelIndexFromId() returning %d", DEVICE_CHANNEL_INDEX));
            }
            return DEVICE_CHANNEL_INDEX;
        }
        else {
            return DEVICE_CHANNEL_PARSE_ERROR;
        }
    }

    /**
     * Checks wether the given id matches either the full device id (&lt;serialnumber&gt;) or a device-specific id
     * containing a channel number (&lt;serialnumber&gt;:&lt;channelNumber&gt;)
     * <p>
     *
     * @param deviceId Id to check
     * @return <code>true</code> if deviceId matches this device, <code>false</code> otherwise
     */
    public boolean isIdMatching(String deviceId) {
        if(logger.isTraceEnabled()) {
            logger.trace("isIdMatching() called with " + deviceId);
        }
        // Only the serial before the first colon is compared. The channel part is not validated
        // here, so "SERIAL:999" matches. An id starting with ":" has i == 0 and is compared whole.
        int i = deviceId.indexOf(":");

        if (i > 0) {
            String serial = deviceId.substring(0, i);
            return id.equals(serial);
        }
        else {
            return id.equals(deviceId);
        }
    }

    /**
     * Creates the values parameter set description
     */
    private void createValuesParamsetDescription() {
        // Create short key press
        ParameterDescription pressShort = new ParameterDescription(new RpcStruct());
        pressShort.setControl("BUTTON.SHORT");
        pressShort.setDataType("ACTION");
        pressShort.setDefaultValue(false);
        pressShort.setFlags(1);
        pressShort.setIdentifier(PRESS_SHORT);
        pressShort.setMaximumValue(true);
        pressShort.setMinimumValue(false);
        pressShort.setOperations(6);

        // Create long key press
        ParameterDescription pressLong = new ParameterDescription(new RpcStruct());
        pressLong.setControl("BUTTON.LONG");
        pressLong.setDataType("ACTION");
        pressLong.setDefaultValue(false);
        pressLong.setFlags(1);
        pressLong.setIdentifier(PRESS_LONG);
        pressLong.setMaximumValue(true);
        pressLong.setMinimumValue(false);
        pressLong.setOperations(6);

        // Create values paramset description
        ParamsetDescription paramsetDescription = new ParamsetDescription(new RpcStruct());
        paramsetDescription.setParameterDesciption(PRESS_SHORT, pressShort);
        paramsetDescription.setParameterDesciption(PRESS_LONG, pressLong);

        valuesParamsetDescription = paramsetDescription;
    }

    /**
     * Returns a channel specific paramset id for a given channel and paramset type (e.g. &lt;deviceType&gt;_&lt;channel&gt;_&lt;paramsetType&gt;).
     * <p>
     * For the virtual remote control the device type will be always <code>HmIP-RCV-50</code>; the channel part is
     * omitted if the id addresses the device itself. The result is in lower case.
     *
     * @param deviceId         Id of the channel to retrieve a specific paramset id for
     * @param parameterSetType Type of the paramset id
     * @return the paramset id
     * @throws DeviceNotFoundException if the id does not belong to this device
     */
    public String getParamsetId(String deviceId, String parameterSetType) throws DeviceNotFoundException  {
        if (!isIdMatching(deviceId)) {
            throw new DeviceNotFoundException();
        }

        int channelIndex = getChannelIndexFromId(deviceId);
        StringBuilder sb = new StringBuilder();
        sb.append(deviceType);

        // -1 (the device itself) and -2 both skip the channel part. "X:3" with "VALUES" gives
        // "hmip-rcv-50_3_values", and "X" with "MASTER" gives "hmip-rcv-50_master".
        if (channelIndex > DEVICE_CHANNEL_INDEX) {
            sb.append("_");
            sb.append(channelIndex);
        }

        sb.append("_");
        sb.append(parameterSetType);

        return sb.toString().toLowerCase();
    }

    /**
     * Forwards paramset requests addressed to a channel of the virtual remote control to the central device
     *
     * @param address      Id of the channel we're getting the value from
     * @param paramSetType Id of the paramset the value should be taken from
     * @param requestId    The id of the request (not to be confused with the RPC call id!)
     * @return <code>true</code> invoked method was responsible for the request, <code>false</code> if request could not be handled
     * @throws AccessPointNotFoundException
     * @throws DeviceNotFoundException
     */
    public boolean getParamset(String address, String paramSetType, int requestId, Vertx vertx) throws AccessPointNotFoundException, DeviceNotFoundException {
        if(logger.isTraceEnabled()) {
            logger.trace("getParamset(address={}, paramSetType={}, requestId={},..." , address, paramSetType, requestId);
        }

        // Here paramSetType is itself an id of this device, naming the link partner channel, and
        // address must carry a channel index above 0. For example, "SERIAL:5" is rewritten to
        // "CENTRAL_DEVICE:5".
        if (isIdMatching(paramSetType) && getChannelIndexFromId(address) > 0) {
            
            // The channel index for the request has to be in configured allowed range
            int index = getChannelIndexFromId(paramSetType);
            if (index > 0) {

                // Reformat parameter set type to CENTRAL_DEVICE:<channel>
                String replacement = String.format("%s:%d", "CENTRAL_DEVICE", index);

                if(logger.isTraceEnabled()) {
                    logger.trace("forwardind to DeviceUtil.getParamset(address={}, paramSetType={}, requestId={},..." , address, replacement, requestId);
                }

                // Request values
                DeviceUtil.getParameterSet(address, replacement, requestId, vertx);
                return true;
            }
        }
        return false;
    }

    public Object getValue(String address, String key, Integer mode) {
        if(logger.isTraceEnabled()) {
            logger.trace("getValue(address={}, key={}, mode={})" , address, key, mode != null ? mode : "");
        }
        return new Object();
    }

    public boolean putParamset(String address, String parameterSetType, RpcStruct parameterSet, int requestID, Vertx vertx) throws AccessPointNotFoundException, DeviceNotFoundException {
        if(logger.isTraceEnabled()) {
            logger.trace("getParamset(address={}, parameterSetType={}, parameterSet, requestId={},..." , address, parameterSetType, parameterSet, requestID);
        }

        // Returns true only when the link paramset is forwarded. The VALUES branch below
        // dispatches each key through setValue and still returns false.
        if (isIdMatching(parameterSetType) && getChannelIndexFromId(address) > 0) {
            // The channel index for the request has to be in configured allowed range
            int index = getChannelIndexFromId(parameterSetType);
            if (index > 0) {

                // Reformat parameter set type to CENTRAL_DEVICE:<channel>
                String replacement = String.format("%s:%d", "CENTRAL_DEVICE", index);

                if(logger.isTraceEnabled()) {
                    logger.trace("forwardind to DeviceUtil.getParamset(address={}, parameterSetType={}, parameterSet={}, requestId={},..." , address, replacement, parameterSet, requestID);
                }

                // Request values
                DeviceUtil.putParameterSet(address, replacement, parameterSet, requestID, vertx);
                return true;
            }
        }
        else if(isIdMatching(address) && "VALUES".equals(parameterSetType)) {
            if(logger.isTraceEnabled()) {
                logger.trace("putParamset called for VALUES");
            }
            // set each contained value individually
            for(String valueKey : parameterSet.keySet()) {
                // Each key goes through setValue, so a key other than PRESS_SHORT or PRESS_LONG
                // aborts the loop with an RPC exception. Keys already handled have sent their
                // events by then.
                Object value = parameterSet.get(valueKey);
                setValue(address, valueKey, value, requestID, vertx);
            }
        }
        return false;
    }

    public void setValue(String address, String value_key, Object value, int requestID, Vertx vertx) throws DeviceNotFoundException {
        int index = getChannelIndexFromId(address);
        // With a non-negative first index, the device id (-1) and bad ids (-2) fall below the
        // bound and are ignored without error. Channel 0 passes.
        if(index >= firstChannelIndex) {
            if(PRESS_SHORT.equals(value_key)) {

                handleKeyPress(requestID, value_key, value, index, false, vertx);
            }
            else if(PRESS_LONG.equals(value_key)) {
                handleKeyPress(requestID, value_key, value, index, true, vertx);
            }
            else {
                // Unknown keys on a valid channel are rejected, while invalid channels are skipped
                // silently above.
                throw NotificationUtil.getUnknownParameterValueRpcRemoteException(value_key, true);
            }
        }
    }

    // The order is fixed: the legacy event goes out first, then the link cache is refreshed if it
    // was invalidated, then the linked partners get a command. If sendEvent fails, it is rethrown
    // as an RPC exception and no partner command is sent.
    private void handleKeyPress(int requestID, String value_key, Object value, int channelIndex, boolean isLongPress, Vertx vertx) throws DeviceNotFoundException {
        if(logger.isTraceEnabled()) {
            logger.trace("handleKeyPress()");
        }
        try {
            if(logger.isTraceEnabled()) {
                logger.trace("handleKeyPress() - triggering key press event");
            }
            this.notificationHandler.sendEvent(requestID, channelIndex, value_key, value);
        }
        catch (DeviceNotFoundException e) {
            throw NotificationUtil.getRpcRemoteException(e);
        }

        if(! this.linkCacheValid) {
            updateLinkCache(vertx);
        }

        // if there is a link let's send the command to the partner.
        if(this.linkCache.containsKey(channelIndex)) {
            if(logger.isTraceEnabled()) {
                logger.trace("handleKeyPress() - Sending command to crRFD");
            }

            List<String> linkPartnerAddresses = this.linkCache.get(channelIndex);
            // The counter advances only when a link exists, so presses on unlinked channels do not
            // consume counter values.
            byte eventCounter = getNextEventCounter(channelIndex);
            sendVirtualRemoteControlCommand(linkPartnerAddresses, channelIndex, isLongPress, requestID, eventCounter, vertx);
        }
        else {
            if(logger.isTraceEnabled()) {
                logger.trace("handleKeyPress() - No link in cache for channel {}", channelIndex);
            }
        }
    }

    private void sendVirtualRemoteControlCommand(List<String> linkPartners,int vrcChannelIndex,  boolean isLongPress, int requestID, byte eventCounter, Vertx vertx) throws DeviceNotFoundException  {
        if(logger.isTraceEnabled()) {
            logger.trace("sendVirtualRemoteControlCommand() called for channel {}", vrcChannelIndex);

        }
        // Several linked channels can sit on one physical device. Collapsing them to distinct
        // device ids sends each device a single command.
        List<String> linkParterDeviceIds = new LinkedList<>();
        for(String linkPartner : linkPartners) {
            String devId = DeviceUtil.getDeviceID(linkPartner, vertx);
            if(!linkParterDeviceIds.contains(devId)) {
                linkParterDeviceIds.add(devId);
            }
        }
        VirtualRemoteControlCommandDTO commandDTO = new VirtualRemoteControlCommandDTO(fullAccesspointId, linkParterDeviceIds, vrcChannelIndex,  isLongPress, eventCounter, "legacy", requestID);
        // Sent fire-and-forget to the backend address with no reply handler, so delivery failures
        // do not reach this method.
        vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
    }

    public int addLink(String sender, String receiver, String name, String description, int requestId, Vertx vertx) throws AccessPointNotFoundException, DeviceNotFoundException {
        String addressPhysicalDevice = "";
        String addressCentralDevice = "";
        // The virtual side of a link is always handed on as CENTRAL_DEVICE:<channel>, and the
        // physical device is always the first argument, whichever side sent the call. An id of
        // this device without a channel produces "CENTRAL_DEVICE:-1".
        if(isIdMatching(sender)) {
            // im sender send to center
            addressCentralDevice = String.format("%s:%s", "CENTRAL_DEVICE", getChannelIndexFromId(sender));
            addressPhysicalDevice = receiver;
        }
        else if(isIdMatching(receiver)) {
            addressPhysicalDevice = sender;
            addressCentralDevice = String.format("%s:%s", "CENTRAL_DEVICE", getChannelIndexFromId(receiver));

        }
        else {
            throw new DeviceNotFoundException();
        }

        if(logger.isTraceEnabled()) {
            logger.trace("addLink(sender={}, receiver={}) called.", sender, receiver);
            logger.trace("Forwarding call: DeviceUtil.addLink(addressPhysicalDevice={}, addressCentralDevice={})", addressPhysicalDevice, addressCentralDevice);
        }
        // invalidate link info
        linkCacheValid = false;
        return DeviceUtil.addLink(addressPhysicalDevice, addressCentralDevice, name, description, requestId, vertx);
    }

    public int removeLink(String sender, String receiver, int requestID, Vertx vertx) throws AccessPointNotFoundException, DeviceNotFoundException {
        String addressPhysicalDevice = "";
        String addressCentralDevice = "";
        if(isIdMatching(sender)) {
            // im sender send to center
            addressCentralDevice = String.format("%s:%s", "CENTRAL_DEVICE", getChannelIndexFromId(sender));
            addressPhysicalDevice = receiver;
        }
        else if(isIdMatching(receiver)) {
            addressPhysicalDevice = sender;
            addressCentralDevice = String.format("%s:%s", "CENTRAL_DEVICE", getChannelIndexFromId(receiver));
        }
        else {
            throw new DeviceNotFoundException();
        }
        if(logger.isTraceEnabled()) {
            logger.trace("removeLink(sender={}, receiver={}) called.", sender, receiver);
            logger.trace("Forwarding call: DeviceUtil.removeLink(addressPhysicalDevice={}, addressCentralDevice={})", addressPhysicalDevice, addressCentralDevice);
        }
        // invalidate link info
        linkCacheValid = false;
        return DeviceUtil.removeLink(addressPhysicalDevice, addressCentralDevice, requestID, vertx);
    }

    public boolean isVirtualRemoteControlEnabled() {
        return virtualRemoteControlEnabled;
    }

    // This returns the same configured value as getReportValueUsageChannel. The default 63 lies
    // outside the default channel range 0..50.
    public int getReservedChannelIndex() {
        return reservedChannel;
    }

    public int getReportValueUsageChannel() {
        return reservedChannel;
    }

    public LinkShortInfo getLinkInfo(String sender, String receiver, Vertx vertx) throws DeviceNotFoundException {
        String addrSender = "";
        String addrReceiver = "";
        // Unlike addLink and removeLink, no exception is thrown when neither side matches; the
        // empty defaults are forwarded as they are.
        if(isIdMatching(sender)) {
            addrSender = String.format("%s:%s", "CENTRAL_DEVICE", getChannelIndexFromId(sender));
            addrReceiver  = receiver;
        }
        else if(isIdMatching(receiver)) {
            addrSender = sender;
            addrReceiver = String.format("%s:%s", "CENTRAL_DEVICE", getChannelIndexFromId(receiver));
        }
        if(logger.isTraceEnabled()) {
            logger.trace("getLinkInfo(sender={}, receiver={}) called.", sender, receiver);
            logger.trace("Forwarding call: DeviceUtil.getLinkInfo(addrSender={}, addrReceiver={})", addrSender, addrReceiver);
        }
        return DeviceUtil.getLinkInfo(addrSender, addrReceiver, vertx);
    }

    public void setLinkInfo(String sender, String receiver, String name, String description, Vertx vertx) throws DeviceNotFoundException {
        String addrSender = "";
        String addrReceiver = "";
        if(isIdMatching(sender)) {
            addrSender = String.format("%s:%s", "CENTRAL_DEVICE", getChannelIndexFromId(sender));
            addrReceiver  = receiver;
        }
        else if(isIdMatching(receiver)) {
            addrSender = sender;
            addrReceiver = String.format("%s:%s", "CENTRAL_DEVICE", getChannelIndexFromId(receiver));
        }
        if(logger.isTraceEnabled()) {
            logger.trace("setLinkInfo(sender={}, receiver={}) called.", sender, receiver);
            logger.trace("Forwarding call: DeviceUtil.setLinkInfo(addrSender={}, addrReceiver={})", addrSender, addrReceiver);
        }
        DeviceUtil.setLinkInfo(addrSender, addrReceiver, name, description, vertx);
    }

    public void patchLinkInfo(LinkInfo linkInfo) {
        // Only one side is rewritten, and the receiver is checked first. replace swaps every
        // occurrence, so "CENTRAL_DEVICE:4" becomes "<id>:4".
        if (linkInfo.getReceiver() != null && linkInfo.getReceiver().startsWith("CENTRAL_DEVICE")) {
            // change receiver into our id
            linkInfo.setReceiver(linkInfo.getReceiver().replace("CENTRAL_DEVICE", id));
        }
        else if (linkInfo.getSender() != null && linkInfo.getSender().startsWith("CENTRAL_DEVICE")) {
            linkInfo.setSender(linkInfo.getSender().replace("CENTRAL_DEVICE", id));
        }
    }

    public void patchLinks(LinkInfo[] links) {
        for(LinkInfo link : links) {
            patchLinkInfo(link);
        }
    }

    public  String[] getLinkPeers(String address, Vertx vertx) throws DeviceNotFoundException {
       // Any id of this device, channel ids included, is queried with the bare device id.
       if(isIdMatching(address) ) {
           // use our own device id
           return DeviceUtil.getLinkPeers(id, vertx);
       }
       else  {

           return DeviceUtil.getLinkPeers(address, vertx);
       }
    }

    public void updateLinkCache(Vertx vertx) {
        LinkInfo[] linkInfos = DeviceUtil.getAllLinks(0, vertx, this);
        updateLinkCache(linkInfos);
    }

    private void updateLinkCache(LinkInfo[] linkInfos) {
        if(logger.isTraceEnabled()) {
            logger.trace("updateLinkCache()");
        }
        // The cache is rebuilt from scratch on every update. Receivers are appended without
        // deduplication, which is why sendVirtualRemoteControlCommand filters duplicates.
        this.linkCache.clear();

        for(LinkInfo linkInfo : linkInfos) {
            // A sender counts as ours either in the rewritten CENTRAL_DEVICE form or with this
            // device's own id. getChannelIndexFromId ignores the serial part, so
            // "CENTRAL_DEVICE:4" yields channel 4.
            if(linkInfo.getSender().startsWith("CENTRAL_DEVICE")||isIdMatching(linkInfo.getSender())) {
                int ourChannel = getChannelIndexFromId(linkInfo.getSender());
                int partnerChannel = getChannelIndexFromId(linkInfo.getReceiver());
                // Both indices are checked against this device's configured range, the partner's
                // too. With the defaults 0..50, a receiver ":51" parses to -2 and that link is
                // dropped. Channel 0 and device-level receivers are skipped as well.
                if(ourChannel >= firstChannelIndex && partnerChannel > 0) {
                    if(logger.isTraceEnabled()) {
                        logger.trace("updateLinkCache() - adding link {}:{} -> {}", this.id, ourChannel, linkInfo.getReceiver());
                    }
                    if(this.linkCache.containsKey(ourChannel)) {
                        this.linkCache.get(ourChannel).add(linkInfo.getReceiver());
                    }
                    else {
                        List<String> list = new LinkedList<>();
                        list.add(linkInfo.getReceiver());
                        this.linkCache.put(ourChannel, list);
                    }
                }
            }
        }
        // This is set even when no link qualified, so an empty cache is not reloaded until addLink
        // or removeLink clears the flag.
        this.linkCacheValid = true;
    }

    // Returns the current value and stores the next one. The first press on a channel gets 0, then
    // 1, 2 and so on. Counters are kept per channel and exist only for channels that have sent a
    // command.
    private byte getNextEventCounter(int channelIndex) {
        if(eventCounter.containsKey(channelIndex)) {
            byte retVal = eventCounter.get(channelIndex);
            byte newCounter = retVal;
            // byte arithmetic wraps, so after 127 the next stored value is -128.
            newCounter++;
            eventCounter.put(channelIndex,newCounter);
            return retVal;
        }
        else {
            eventCounter.put(channelIndex, (byte)1);
            return 0;
        }
    }
}
