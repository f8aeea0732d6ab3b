/*
 * Bridges the HmIP device model kept in Vert.x shared data and the legacy BidCoS RPC interface: it
 * builds device, channel, paramset and link descriptions, and turns value, paramset, link,
 * exclusion and update requests into command DTOs sent to "backend.command.hmip". Legacy addresses
 * have the form "device:channel"; getDeviceID resolves the device part against the
 * "devicemanagement.hmip.devices" local map, and getChannelIndex yields -1 for a bare device
 * address. Behaviour is steered by static state set through the synchronized setters: the address
 * prefix, the legacyParameters properties and the enum-to-ordinal switch. setValue and
 * checkRequiredValues also share storedDeviceChannelValuesCommandDTO, which carries partial value
 * sets from one setValue call to the next.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.devicedescription.AbstractParameter;
import de.eq3.cbcs.devicedescription.ChannelType;
import de.eq3.cbcs.devicedescription.ConfigurationDescription;
import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.IOOperations;
import de.eq3.cbcs.devicedescription.LinkRole;
import de.eq3.cbcs.devicedescription.LinkType;
import de.eq3.cbcs.devicedescription.LogicalType;
import de.eq3.cbcs.devicedescription.StateDescription;
import de.eq3.cbcs.devicedescription.channelspecification.Repetitions;
import de.eq3.cbcs.devicedescription.channelspecification.SimpleRGBColor;
import de.eq3.cbcs.devicedescription.channelspecification.SoundFile;
import de.eq3.cbcs.devicedescription.channelspecification.stateparameter.GeneralStateParameterFactory;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.HMIPDeviceFirmwareUpdateState;
import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.devicemanagement.IChannel;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.IParameterValue;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.devicemanagement.LinkState;
import de.eq3.cbcs.legacy.bidcos.rpc.IBackendApi;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.LinkInfo;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.LinkShortInfo;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParameterDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.UndefinedValue;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelValuesCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelValuesDeviantAddressCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceExclusionCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.ICommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.LinkCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.LinkValuesCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;

import io.vertx.core.Vertx;
import io.vertx.core.shareddata.LocalMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class DeviceUtil {

	public static final String DEVICE_STATE_UPDATE_PENDING = "UPDATE_PENDING";
	/**
	 * Value key handled specially: setValue decodes it with convertCombinedParameter, and
	 * addSpecialCommaSeparatedParameter advertises it for some channels of device type 0x0153.
	 */
	public static final String DEVICE_STATE_COMBINED_PARAMETER = "COMBINED_PARAMETER";

	/**
	 * Bit tested in excludeDevice: when it is set and the device is not reachable, the exclusion
	 * command is still posted but marked not to be sent to the device.
	 */
	public static final int DELETE_FLAG_FORCE = 0x02;
	public static final int DELETE_FLAG_DEFER = 0x04;

	/**
	 * Splits a legacy address into device part and channel index, e.g. "ABC:3" gives device part
	 * "ABC" and channel 3.
	 */
	public static final String ADDRESS_SEPERATOR = ":";
	/**
	 * Channel index that getChannelIndex returns for an address without a separator. Because it is
	 * negative, the common check size() <= channelIndex never fails for it, so methods that must
	 * reject or special-case a device address compare against it explicitly.
	 */
	public static final int DEVICE_CHANNEL_INDEX = -1;
	/**
	 * Index of the first channel. Its VALUES paramset description gets the extra UPDATE_PENDING
	 * and INSTALL_TEST entries, and checkRequiredValues leaves it out of the LEVEL and STATE
	 * grouping rules.
	 */
	public static final int MAINTANCE_CHANNEL_IDX = 0;

	/**
	 * Legacy parameter key that enables the backup channels (default: false)
	 */
	private static final String BACKUP_CHANNEL_ENABLED =  "BACKUP_CHANNEL_ENABLED";
	/**
	 * Metadata key and value checked by checkBlindLevel: a channel whose "channelMode" metadata
	 * reads "shutter" is not routed to the blind level correction queue.
	 */
	private static final String CHANNEL_MODE_SHUTTER = "shutter";
	private static final String CHANNEL_MODE_DATA_ID = "channelMode";


	/**
	 * Lookup table for the nOT keys of a combined parameter: the number after "=" is an index into
	 * it, so "2OT=6" sets on-time list entry 2 to "1S". It has sixteen entries, so only indexes 0
	 * to 15 work; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] enumStringsOnTimeList = { "100MS", "200MS", "300MS", "400MS", "500MS", "700MS", "1S",
			"2S", "3S", "5S", "7S", "10S", "20S", "40S", "60S", "PERMANENTLY_ON" };
	/**
	 * Lookup tables for the R, nC and nS keys of a combined parameter, indexed the same way as the
	 * on-time table; their contents come from the device description library.
	 */
	private static final String[] enumStringsRepetitions = Repetitions.getNames(16);
	private static final String[] enumStringsColors = SimpleRGBColor.getNames(true);
	private static final String[] enumStringsSoundFiles = SoundFile.getNames();

	/**
	 * Only the length of this prefix is used: getDeviceLegacyAddress drops that many leading
	 * characters from a device ID, and getDeviceID finds the full ID again by suffix matching.
	 * Empty by default, so IDs pass through unchanged until setAddressPrefix is called.
	 */
	private static String addressPrefix = "";
	private static Properties legacyParameters = new Properties();
	/**
	 * When true, convertParameterValue replaces enum strings by their ordinal on the way out and
	 * ordinals by strings on the way in; when false every value passes unchanged.
	 */
	private static boolean replaceEnumValueWithOrdinal = false;
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DeviceUtil.class);
	/**
	 * Values from a setValue call that checkRequiredValues held back because companion values were
	 * still missing. The next setValue for the same device ID and channel merges them in, and a
	 * send through the final check clears it. Only one pending set exists for the whole class, so
	 * a held-back setValue on another device or channel replaces it.
	 */
	private static DeviceChannelValuesCommandDTO
			storedDeviceChannelValuesCommandDTO;
	/**
	 * Channel index of the CENTRAL_DEVICE partner that createCentralLink looks for and links to.
	 */
	private static int CENTRAL_DEVICE_REPORT_VALUE_USAGE_CHANNEL = 0x3F;

	/**
	 * Makes the backend's device list match the included devices: it computes the expected
	 * descriptions, diffs them against the backend's listDevices result, and issues deleteDevices
	 * and then newDevices. As a side effect it records, for each included device ID, the legacy
	 * addresses of the device and its channels in deviceAddresses; entries for other IDs are left
	 * as they are.
	 */
	public static void synchronizedBackendDevices(IBackendApi backendClient, String interfaceId,
			Map<String, List<String>> deviceAddresses, Vertx vertx) throws AccessPointNotFoundException {

		logger.trace("before listDevices");

		VirtualRemoteControl virtualRemoteControl = null;
		// The virtual remote control instance is optional; if the shared map holds no
		// VirtualRemoteControl under this key, its device and channel descriptions are not part of
		// the expected set, so any backend entries for them end up in the delete list.
		Object o = vertx.sharedData().getLocalMap("LegacyAPIVirtualRemoteControlMap")
				.get("LegacyAPIVirtualRemoteControlInstanceKey");

		if (o instanceof VirtualRemoteControl) {
			virtualRemoteControl = (VirtualRemoteControl) o;
		}

		// A null result is treated like an empty list: nothing is deleted and every expected
		// description is added.
		DeviceDescription[] backendDeviceDescriptions = backendClient.listDevices(interfaceId);
		if (backendDeviceDescriptions != null) {
			logger.trace("after listDevices; count: " +backendDeviceDescriptions.length);
		} else
			logger.trace("after listDevices; count: 0 (backendDeviceDescriptions==null)");

		IAccessPoint accessPoint = AccessPointUtil.getFirstMasterAccessPoint(vertx);
		ConcurrentHashMap<String, HMIPDevice> deviceMap = accessPoint.getDeviceMap();

		// Without a device map nothing is computed, so neither deleteDevices nor newDevices is
		// called.
		if (deviceMap != null) {
			List<String> devicesToDelete = new ArrayList<>();
			List<DeviceDescription> devicesToAdd = new ArrayList<>();

			for (HMIPDevice device : deviceMap.values()) {
				// Only INCLUDED devices count; devices in any other inclusion state are absent
				// from the expected set, so the backend's entries for them are deleted.
				if (device.getInclusionState() == InclusionState.INCLUDED) {
					List<DeviceDescription> legacyDevices = getDeviceDescriptions(
							device);
					devicesToAdd.addAll(legacyDevices);

					// The addresses follow the list order of getDeviceDescriptions: the device
					// address first, then each channel address.
					List<String> legacyDeviceAddresses = legacyDevices.stream().map(legacyDevice -> {

						return legacyDevice.getAddress();

					}).collect(Collectors.toList());

					// Keyed by full device ID; a later call replaces the list stored for that ID.
					deviceAddresses.put(device.getID(), legacyDeviceAddresses);
				}
			}

			// Added after the real devices so the virtual remote control's entries count as
			// expected and are not deleted.
			if (virtualRemoteControl != null) {
				devicesToAdd.add(virtualRemoteControl.getDeviceDescription());
				devicesToAdd.addAll(virtualRemoteControl.getChannelDescriptions());
			}

			if (backendDeviceDescriptions != null) {
				for (DeviceDescription deviceDescription : backendDeviceDescriptions) {
					// The diff relies on DeviceDescription.equals. Each backend entry found in the
					// expected list removes one occurrence from it; entries not found are marked
					// for deletion by address. Example: expected {A, A:0, A:1} and backend {A,
					// A:0, B} leave devicesToAdd = [A:1] and devicesToDelete = [B]. A backend
					// entry that no longer equals its expected description is deleted by address
					// while the expected one stays in the add list.
					if (devicesToAdd.contains(deviceDescription)) {
						devicesToAdd.remove(deviceDescription);
					} else {
						devicesToDelete.add(deviceDescription.getAddress());
					}
				}
			}

			// Deletes are sent before adds, so an address whose description changed is removed
			// first and then added again in its new form.
			if (devicesToDelete.size() > 0) {
				logger.info(String.format(
						"updateDevicesForClient %s -> %d device addresses will be deleted", interfaceId,
						devicesToDelete.size()));
				String[] devicesToDeleteArray = new String[devicesToDelete.size()];

				logger.trace("before deleteDevices: "+devicesToDelete.size());
				backendClient.deleteDevices(interfaceId, devicesToDelete.toArray(devicesToDeleteArray));
				logger.trace("after deleteDevices");
			}
			if (devicesToAdd.size() > 0) {
				logger.info(String.format(
						"updateDevicesForClient %s -> %d device addresses will be added", interfaceId,
						devicesToAdd.size()));
				DeviceDescription[] devicesToAddArray = new DeviceDescription[devicesToAdd.size()];

				logger.trace("before newDevices: "+devicesToAdd.size());
				backendClient.newDevices(interfaceId, devicesToAdd.toArray(devicesToAddArray));
				logger.trace("after newDevices");
			}

		}
		logger.trace("Ended synchronizedBackendDevices");

	}

	public static List<DeviceDescription> listDevices(Vertx vertx) throws AccessPointNotFoundException {
		/*
		 * When counting devices and channels, the following has to be taken into account:
		 * one entry for each HMIP client device
		 * one entry for each device channel of a HMIP client device
		 */
		IAccessPoint accessPoint = AccessPointUtil.getFirstMasterAccessPoint(vertx);
		ConcurrentHashMap<String, HMIPDevice> deviceMap = accessPoint.getDeviceMap();
		List<DeviceDescription> devicesAndChannels = new ArrayList<>();

		// Returns, for each INCLUDED device in map iteration order, the device description
		// followed by its channel descriptions; this is the same list synchronizedBackendDevices
		// builds before adding the virtual remote control.
		for (IDevice device : deviceMap.values()) {
			if (device.getInclusionState() == InclusionState.INCLUDED) {
				devicesAndChannels.addAll(
						getDeviceDescriptions(device)
				);
			}
		}

		return devicesAndChannels;
	}

	/**
	 * Resolves the address and rejects a channel index past the end of the channel list, but the
	 * result always describes the whole device and all its channels, even when the address names a
	 * single channel.
	 */
	public static List<DeviceDescription> getDeviceDescriptions(String address, Vertx vertx)
			throws DeviceNotFoundException {

		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		IDevice device = getDevice(deviceID, vertx);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		return getDeviceDescriptions(device);

	}

	/**
	 * Same as the address variant but takes a device ID or address that getDevice resolves;
	 * getDevice itself throws DeviceNotFoundException when the device is missing.
	 */
	public static List<DeviceDescription> getDeviceDescriptionsByID(String deviceID, Vertx vertx)
			throws DeviceNotFoundException {

		IDevice device = getDevice(deviceID, vertx);

		if (device == null) {
			throw new DeviceNotFoundException();
		}

		return getDeviceDescriptions(device);

	}

	/**
	 * Builds the legacy view of one device: element 0 describes the device and element i+1
	 * describes channel i. Channel addresses, parent fields and the children array tie the entries
	 * together, while the paramsets, flags, direction and link roles of each channel are derived
	 * from its channel type description, the device type, the firmware version and the backup
	 * channel setting.
	 */
	public static List<DeviceDescription> getDeviceDescriptions(IDevice device) {
		List<DeviceDescription> deviceAndChannels = new ArrayList<>();

		DeviceDescription deviceDescription = new DeviceDescription();

		// The "Legacy.SwitchTypeAndSubtype" service property swaps which of the device type label
		// and the device description type goes into type and which into subtype; channel entries
		// copy whichever ended up as type into their parentType.
		if (ServiceProperties.getBool("Legacy.SwitchTypeAndSubtype", false)) {
			deviceDescription.setType(device.getDeviceType().getLabel());
			deviceDescription.setSubtype(device.getDeviceDescription().getType());
		} else {
			deviceDescription.setType(device.getDeviceDescription().getType());
			deviceDescription.setSubtype(device.getDeviceType().getLabel());
		}

		// The legacy address is the device ID with the prefix length cut off; getDeviceID maps it
		// back by suffix matching.
		deviceDescription.setAddress(getDeviceLegacyAddress(device.getID()));

		try	{
			// The radio address is read as an integer from the bytes of the device address. If
			// ByteArrayUtils rejects the length, the failure is only traced and the radio address
			// stays unset.
			byte[] addressBytes = ByteArrayUtils.getBytes(device.getAddress());
			deviceDescription.setRadioAddress(ByteArrayUtils.readInt(addressBytes, 0, addressBytes.length));
		} catch (InvalidParameterLengthException e) {
			logger.trace("The rf-address has an invalid length", e);
		}

		deviceDescription.setParent("");
		deviceDescription.setParentType("");

		deviceDescription.setAesActive(1);

		// Device-level paramsets: MASTER always, SERVICE only when the device description has a
		// service description. The same list is cleared and refilled for each channel further
		// down.
		List<String> paramsets = new ArrayList<>(); /* (Reuse this list!) */
		paramsets.add("MASTER");

		if (device.getDeviceDescription().getServiceDescription()!=null) {
			paramsets.add("SERVICE");
		}

		deviceDescription.setParamSets(paramsets.toArray(new String[paramsets.size()]));

		int version = device.getFirmwareVersion();
		// The firmware version is packed one byte per part: major = version / 0x10000, minor =
		// (version & 0xFFFF) / 0x100, patch = version & 0xFF. Example: 0x010203 gives "1.2.3". The
		// available firmware version below uses the same layout.
		deviceDescription.setFirmwareVersion(String.format("%d.%d.%d", version / 0x10000, (version & 0xFFFF) / 0x100,
				version & 0xFF));

		version = device.getAvailableFirmwareVersion();
		deviceDescription.setAvailableFirmwareVersion(String.format("%d.%d.%d", version / 0x10000,
				(version & 0xFFFF) / 0x100, version & 0xFF));

		deviceDescription.setVersion(device.getDeviceDescription().getVersion());
		// The firmware update state is passed on as the enum's string form.
		deviceDescription.setFirmwareUpdateState(translate_firmwareUpdateState(device.getUpdateState()));
		deviceDescription.setFlags(1);
		// rxMode is the numeric value of the device's listener mode.
		deviceDescription.setRxMode(device.getListenerMode().getValue());

		deviceAndChannels.add(deviceDescription);

		ArrayList<IChannel> channels = device.getChannelList();
		// Filled inside the loop with each channel address in channel list order and attached to
		// the device entry after the loop.
		String[] children = new String[channels.size()];

		for (int i = 0; i < channels.size(); i++) {
			IChannel channel = channels.get(i);
			DeviceDescription channelDescription = new DeviceDescription();
			// Channel type name, possibly renamed through legacyParameters by getChannelType.
			String channelType = getChannelType(channel);
			channelDescription.setType(channelType);

			// Channel i of the device's channel list gets the address "<legacy device address>:i",
			// so a channel's position in the list is its legacy channel index.
			String channelAddress = getChannelAddress(device.getID(), i);
			channelDescription.setAddress(channelAddress);

			children[i] = channelAddress;

			channelDescription.setParent(getDeviceLegacyAddress(device.getID()));
			channelDescription.setParentType(deviceDescription.getType());

			channelDescription.setIndex(i);

			channelDescription.setAesActive(1);

			channelDescription.setChildren(new String[] {});  //Channels have no children

			channelDescription.setTeamChannels(new String[] {});

			// Channel paramsets: MASTER when the channel type has a configuration description,
			// VALUES when it has a state description, LINK when it can be linked, SERVICE when the
			// device has a service description.
			paramsets.clear();

			if (channel.getChannelDescription().getChannelTypeDescription().getConfigurationDescription() != null) {
				paramsets.add("MASTER");
			}

			if (channel.getChannelDescription().getChannelTypeDescription().getStateDescription() != null) {
				paramsets.add("VALUES");
			}

			// LINK is offered to linkable channels, except alarm condition switch channels while
			// backup channels are disabled and every channel of an ASIR_V1 device.
			if (channel.getChannelDescription().getChannelTypeDescription()
					.getLinkRole() != LinkRole.NONE) {

				boolean addLink = true;
				if (channel.getChannelDescription().getChannelTypeDescription()
						.getChannelType() == ChannelType.ALARM_COND_SWITCH_RECEIVER
						|| channel.getChannelDescription().getChannelTypeDescription()
						.getChannelType() == ChannelType.ALARM_COND_SWITCH_TRANSMITTER) {
					addLink = isBackupChannelEnabled();
				}
				/* ASIR_V1 devices get no LINK paramset */
				if ("ASIR_V1".equals(device.getDeviceType().getDeviceDescription().getId())) {
					addLink = false;
				}
				if (addLink) {
					paramsets.add("LINK");
				}
			}

			if (device.getDeviceDescription().getServiceDescription()!=null) {
				paramsets.add("SERVICE");
			}

			channelDescription.setParamSets(paramsets.toArray(new String[paramsets.size()]));

			// The chain below sets flags 0x00 instead of 0x01 for particular channels, and the
			// first matching branch wins. Example: device type 0x0107 with firmware 0x010500 on
			// channel 5 gets 0x00, while firmware 0x020000 skips that branch and, for an ordinary
			// channel type, ends at 0x01. Alarm condition switch channels get 0x01 only while
			// backup channels are enabled.
			channelDescription.setVersion(device.getDeviceDescription().getVersion());
			/*
			 * Some channels are disabled depending on device type and firmware version
			 */
			if ((device.getDeviceType().getId() == 0x0107 || device.getDeviceType().getId() == 0x0106)
					&& device.getFirmwareVersion() < 0x01FFFF && (i == 4 || i == 5 || i == 7)) {
				channelDescription.setFlags(0x00);

			} else if (device.getFirmwareVersion() < 0x10600
					&& (device.getDeviceType().getId() == 0x0115 || device.getDeviceType().getId() == 0x0117)
					&& i == 8) {
				channelDescription.setFlags(0x00);
			} else if (device.getFirmwareVersion() < 0x10600
					&& (device.getDeviceType().getId() == 0x0116 || device.getDeviceType().getId() == 0x0118)
					&& i == 12) {
				channelDescription.setFlags(0x00);
			} else if ("ASIR_V1".equals(device.getDeviceType().getDeviceDescription().getId())
					&& i == 1) {
				channelDescription.setFlags(0x00);
			} else if ((device.getDeviceType().getId() == 0x0131
					|| device.getDeviceType().getId() == 0x0132) && (i == 9 || i == 11 || i == 12)) {
				channelDescription.setFlags(0x00);
			} else if (channel.getChannelDescription().getChannelTypeDescription()
					.getChannelType() == ChannelType.ALARM_COND_SWITCH_RECEIVER
					|| channel.getChannelDescription().getChannelTypeDescription()
					.getChannelType() == ChannelType.ALARM_COND_SWITCH_TRANSMITTER) {

				if (isBackupChannelEnabled()) {
					channelDescription.setFlags(0x01);
				} else {
					channelDescription.setFlags(0x00);
				}
			} else {
				channelDescription.setFlags(0x01);
			}

			// Direction and link roles follow the channel type's link role: NONE gives direction
			// 0x00 and empty roles, SENDER gives 0x01 with source roles, RECEIVER gives 0x02 with
			// target roles.
			switch (channel.getChannelDescription().getChannelTypeDescription().getLinkRole()) {
				case NONE:
					channelDescription.setDirection(0x00);
					channelDescription.setLinkSourceRoles("");
					channelDescription.setLinkTargetRoles("");
					break;

				// Operator precedence groups the condition as ASIR_V1 OR (alarm condition switch
				// channel AND backup channels disabled), so ASIR_V1 devices get direction 0x00
				// whatever the backup setting.
				case SENDER:
				/*
				 * ASIR_V1 devices and disabled backup channels get direction 0x00,
				 * so no link is possible
				 */
					if ("ASIR_V1".equals(device.getDeviceType().getDeviceDescription().getId())
							|| (channel.getChannelDescription().getChannelTypeDescription()
							.getChannelType() == ChannelType.ALARM_COND_SWITCH_RECEIVER
							|| channel.getChannelDescription().getChannelTypeDescription()
							.getChannelType() == ChannelType.ALARM_COND_SWITCH_TRANSMITTER)
							&& !isBackupChannelEnabled()) {
						channelDescription.setDirection(0x00);
						channelDescription.setLinkSourceRoles("");
						channelDescription.setLinkTargetRoles("");
					} else {
						channelDescription.setDirection(0x01);

						String linkSourceRoles = "";
						// Link type names are joined by single spaces, so two link types named X
						// and Y give "X Y"; an empty link type list leaves an empty string.
						for (LinkType linkType : channel.getChannelDescription().getChannelTypeDescription()
								.getLinkTypes()) {
							if (linkSourceRoles.length() != 0) {
								linkSourceRoles += " ";
							}
							linkSourceRoles += linkType.name();
						}
						channelDescription.setLinkSourceRoles(linkSourceRoles);
						channelDescription.setLinkTargetRoles("");
					}

					break;

				// Same grouping as for SENDER: ASIR_V1 devices always get 0x00, alarm condition
				// switch channels only while backup channels are disabled.
				case RECEIVER:
				/*
				 * ASIR_V1 devices and disabled backup channels get direction 0x00,
				 * so no link is possible
				 */
					if ("ASIR_V1".equals(device.getDeviceType().getDeviceDescription().getId())
							|| (channel.getChannelDescription().getChannelTypeDescription()
							.getChannelType() == ChannelType.ALARM_COND_SWITCH_RECEIVER
							|| channel.getChannelDescription().getChannelTypeDescription()
							.getChannelType() == ChannelType.ALARM_COND_SWITCH_TRANSMITTER)
							&& !isBackupChannelEnabled()) {
						channelDescription.setDirection(0x00);
						channelDescription.setLinkSourceRoles("");
						channelDescription.setLinkTargetRoles("");
					} else {

						channelDescription.setDirection(0x02);

						String linkTargetRoles = "";
						for (LinkType linkType : channel.getChannelDescription().getChannelTypeDescription()
								.getLinkTypes()) {
							if (linkTargetRoles.length() != 0) {
								linkTargetRoles += " ";
							}
							linkTargetRoles += linkType.name();
						}
						channelDescription.setLinkSourceRoles("");
						channelDescription.setLinkTargetRoles(linkTargetRoles);
					}
					break;
			}

			deviceAndChannels.add(channelDescription);
		}

		// The device entry was put into the list first but is finished only now, once every
		// channel address is known.
		deviceDescription.setChildren(children);
		deviceDescription.setTeamChannels(new String[] {});

		return deviceAndChannels;
	}

	/**
	 * Returns the firmware update state as string
	 *
	 * @param updateState HMIPDeviceFirmwareUpdateState
	 * @return HMIPDeviceFirmwareUpdateState as string
	 */
	private static String translate_firmwareUpdateState(HMIPDeviceFirmwareUpdateState updateState) {
		return updateState.toString();
	}

	/**
	 * Builds the RPC description of one paramset. SERVICE is device-wide and answered for any
	 * channel; a bare device address knows only an empty MASTER; a channel answers MASTER, LINK
	 * and VALUES from its channel type description. Parameters pass through
	 * addDesriptionOfParameter, whose Disabled and backup filters are keyed by the device label
	 * for SERVICE and by the channel type name otherwise. A missing description yields an empty
	 * struct; an unknown paramset type throws the unknown-paramset exception.
	 */
	public static RpcStruct getParamsetDescription(String address, String parameterSetType, Vertx vertx)
			throws DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		IDevice device = getDevice(deviceID, vertx);

		// A device address has index -1, so only a channel index past the last channel fails here.
		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		if (parameterSetType.equals("SERVICE")) {

			ConfigurationDescription serviceDescription = device.getDeviceDescription().getServiceDescription();

			if (serviceDescription != null) {

				ParamsetDescription paramsetDescription = new ParamsetDescription(new RpcStruct());

				for (AbstractParameter parameter : serviceDescription.getParameters()) {
					addDesriptionOfParameter(paramsetDescription, parameter, device.getDeviceType().getLabel());
				}

				return paramsetDescription;

			}

			// No service description gives an empty struct rather than an error.
			return new RpcStruct();
		}

		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			if (parameterSetType.equals("MASTER")) {

				return new RpcStruct();
			}
			throw NotificationUtil.getUnknownParamsetRpcRemoteException(parameterSetType);
		}

		IChannel channel = device.getChannel(channelIndex);

		// LINK answers with the channel type's link configuration description, the same for every
		// partner; MASTER answers with the channel configuration description.
		if (parameterSetType.equals("MASTER") || parameterSetType.equals("LINK")) {
			ConfigurationDescription configurationDescription = null;
			// Check if PARAMSET_TYPE_LINK or PARAMSET_TYPE_MASTER
			if (parameterSetType.equals("LINK")) {
				configurationDescription = channel.getChannelDescription().getChannelTypeDescription()
						.getLinkConfigurationDescription();
			} else {
				configurationDescription = channel.getChannelDescription().getChannelTypeDescription()
						.getConfigurationDescription();
			}

			if (configurationDescription != null) {
				ParamsetDescription paramsetDescription = new ParamsetDescription(new RpcStruct());

				for (AbstractParameter parameter : configurationDescription.getParameters()) {
					addDesriptionOfParameter(paramsetDescription, parameter,
							channel.getChannelDescription().getChannelTypeDescription().getChannelType().name());
				}

				return paramsetDescription;
			} else {
				return new RpcStruct();
			}
		} else if (parameterSetType.equals("VALUES")) {
			StateDescription stateDescription = channel.getChannelDescription().getChannelTypeDescription()
					.getStateDescription();

			if (stateDescription != null) {
				ParamsetDescription paramsetDescription = new ParamsetDescription(new RpcStruct());

				for (AbstractParameter parameter : stateDescription.getParameters()) {

					addDesriptionOfParameter(paramsetDescription, parameter,
							channel.getChannelDescription().getChannelTypeDescription().getChannelType().name());
				}

				// The extras are added only when a state description exists: channel 0 gains
				// UPDATE_PENDING and INSTALL_TEST, and channels 2, 6, 7 and 8 of device type
				// 0x0153 gain COMBINED_PARAMETER.
				if (parameterSetType.equals("VALUES") && channelIndex == MAINTANCE_CHANNEL_IDX) {
					addSpecialParameter(paramsetDescription);  //Add the UPDATE_PENDING and INSTALL_TEST parameters
				}
				if (parameterSetType.equals("VALUES")
						&& device.getDeviceType().getId() == 0x0153
						&& (channelIndex == 2 || channelIndex == 6 || channelIndex == 7
						|| channelIndex == 8)) {
					addSpecialCommaSeparatedParameter(
							paramsetDescription); //Add the comma separated COMBINED_PARAMETER parameter
				}
				return paramsetDescription;
			}

			return new RpcStruct();
		} else {
			// Unknown paramset types for a channel are logged at debug level before the exception
			// is thrown.
			logger.debug(String.format(
					"Unknown parameterset %s for device %s (%s)", parameterSetType, address, deviceID));
			throw NotificationUtil.getUnknownParamsetRpcRemoteException(parameterSetType);
		}
	}

	/**
	 * Adds two boolean parameters built here rather than taken from the channel type description:
	 * UPDATE_PENDING, readable and evented with flags 0x09, and INSTALL_TEST, readable and
	 * writable with flags 0x02. getValue answers UPDATE_PENDING from the device's firmware update
	 * state.
	 */
	public static void addSpecialParameter(ParamsetDescription paramsetDescription) {
		/*
		 * "UPDATE_PENDING" parameter will added for the description.
		 * It is only an "event" to Homematic legacy to signal if any device has an  pending firmware updates.
		 */
		ParameterDescription updatePendingParameterDescription = new ParameterDescription(new RpcStruct());
		updatePendingParameterDescription.setIdentifier("UPDATE_PENDING");
		updatePendingParameterDescription.setDataType(getDataType(LogicalType.BOOLEAN));
		updatePendingParameterDescription
				.setOperations(IOOperations.READ | IOOperations.EVENT);
		updatePendingParameterDescription.setFlags(0x09);
		updatePendingParameterDescription.setDefaultValue(false);
		updatePendingParameterDescription.setMinimumValue(false);
		updatePendingParameterDescription.setMaximumValue(true);
		paramsetDescription.setParameterDesciption(updatePendingParameterDescription.getIdentifier(),
				updatePendingParameterDescription);

		/*
		* "INSTALL_TEST" parameter will added for the description.
		*/
		ParameterDescription installTestParameterDescription = new ParameterDescription(new RpcStruct());
		installTestParameterDescription.setIdentifier("INSTALL_TEST");
		installTestParameterDescription.setDataType(getDataType(LogicalType.BOOLEAN));
		installTestParameterDescription
				.setOperations(IOOperations.READ | IOOperations.WRITE);
		installTestParameterDescription.setFlags(0x02);
		installTestParameterDescription.setDefaultValue(false);
		installTestParameterDescription.setMinimumValue(false);
		installTestParameterDescription.setMaximumValue(true);
		paramsetDescription.setParameterDesciption(installTestParameterDescription.getIdentifier(),
				installTestParameterDescription);
	}

	/**
	 * Describes COMBINED_PARAMETER as a write-only string with empty default, minimum and maximum;
	 * setValue decodes the written string with convertCombinedParameter.
	 */
	private static void addSpecialCommaSeparatedParameter(ParamsetDescription paramsetDescription) {
		/*
		 * "COMBINED_PARAMETER" parameter will added for the description.
		 * It is a write-only string of comma separated key=value pairs.
		 */
		ParameterDescription commaSeparatedParameterDescription = new ParameterDescription(new RpcStruct());
		commaSeparatedParameterDescription
				.setIdentifier(DEVICE_STATE_COMBINED_PARAMETER);
		commaSeparatedParameterDescription.setDataType(getDataType(LogicalType.STRING));
		commaSeparatedParameterDescription
				.setOperations(IOOperations.WRITE);
		commaSeparatedParameterDescription.setFlags(0x01);
		commaSeparatedParameterDescription.setDefaultValue("");
		commaSeparatedParameterDescription.setMinimumValue("");
		commaSeparatedParameterDescription.setMaximumValue("");
		paramsetDescription.setParameterDesciption(commaSeparatedParameterDescription.getIdentifier(),
				commaSeparatedParameterDescription);
	}

	/**
	 * Builds a lowercase paramset ID from the device type label, channel index and paramset type.
	 * Without overrides, label "L", channel 3 and MASTER give "l_3_master". A property "L_3"
	 * replaces the label-and-channel part, so a value "X" gives "x_master"; otherwise a property
	 * "L" renames only the label, so "Y" gives "y_3_master". For a device address the override key
	 * is "L_-1" and the fallback omits the channel, giving "l_master".
	 */
	public static String getParamsetID(String address, String parameterSetType, Vertx vertx)
			throws DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		IDevice device = getDevice(deviceID, vertx);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		StringBuilder sb = new StringBuilder();
		String label = device.getDeviceType().getLabel();
		if (legacyParameters.containsKey(String.format("%s_%d", label, channelIndex))) {
			sb.append(legacyParameters.getProperty((String.format("%s_%d", label, channelIndex))));
		} else {
			if (legacyParameters.containsKey(label)) {
				label = legacyParameters.getProperty(label);
			}
			sb.append(label);
			if (channelIndex != DEVICE_CHANNEL_INDEX) {
				sb.append("_");
				sb.append(channelIndex);
			}
		}
		sb.append("_");
		sb.append(parameterSetType);
		return sb.toString().toLowerCase();
	}

	/**
	 * Requests a paramset asynchronously: nothing is returned, and requestID travels with the
	 * command or notification put on the event bus. SERVICE and ROUTING_TABLE are device-wide
	 * requests. For other types a device address is answered at once with an empty
	 * RESPONSE_CONFIG_DATA notification, while a channel sends a VALUES or MASTER get, or a link
	 * configuration get when the type names a link partner address.
	 */
	public static void getParameterSet(String address, String parameterSetType, int requestID, Vertx vertx)
			throws AccessPointNotFoundException, DeviceNotFoundException {

		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		IDevice device = getDevice(deviceID, vertx);

		// SERVICE and ROUTING_TABLE are checked before the channel index, so they are accepted for
		// device and channel addresses alike.
		if (parameterSetType.equals("SERVICE")) {
			DeviceCommandDTO deviceCommandDTO = new DeviceCommandDTO(device.getAccessPoint().getID(),
					deviceID, "legacy", requestID, BackendCommandType.DEVICE_SERVICE_ASK);
			vertx.eventBus().send("backend.command.hmip", deviceCommandDTO.toJson());

		} else if (parameterSetType.equals("ROUTING_TABLE")) {
			DeviceCommandDTO deviceCommandDTO = new DeviceCommandDTO(device.getAccessPoint().getID(),
					deviceID, "legacy", requestID, BackendCommandType.ROUTING_TABLE_ASK);
			vertx.eventBus().send("backend.command.hmip", deviceCommandDTO.toJson());
		} else {

			// Published rather than sent, so every consumer of "backend.notification.hmip"
			// receives the empty configuration response.
			if (channelIndex == DEVICE_CHANNEL_INDEX) {
				DeviceChannelValuesNotificationDTO notificationDTO = new DeviceChannelValuesNotificationDTO(
						device.getAccessPoint().getID(),
						deviceID, channelIndex, "legacy", requestID,
						BackendNotificationType.RESPONSE_CONFIG_DATA, new HashMap<>());
				vertx.eventBus().publish("backend.notification.hmip", notificationDTO.toJson());
				return;
			} else if (device == null || device.getChannelList().size() <= channelIndex) {
				throw new DeviceNotFoundException();
			}

			/* get the specific parameterset */
			if (parameterSetType.equals("VALUES")) {
				DeviceChannelCommandDTO commandDTO = new DeviceChannelCommandDTO(device.getAccessPoint().getID(),
						deviceID, channelIndex, "legacy", requestID, BackendCommandType.DEVICE_VALUE_GET);
				vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
			} else if (parameterSetType.equals("MASTER")) {
				DeviceChannelCommandDTO commandDTO = new DeviceChannelCommandDTO(device.getAccessPoint().getID(),
						deviceID, channelIndex, "legacy", requestID, BackendCommandType.DEVICE_CONFIG_GET);
				vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
			} else {
				// Any other paramset type is read as the legacy address of a link partner, such as
				// "PARTNER:2". It must match an existing link partner of this channel by device ID
				// and channel index, otherwise the unknown-paramset exception is thrown.
				boolean validLinkPartner = false;
				// A partner name that resolves to no device throws DeviceNotFoundException here,
				// before the link check, and a non-numeric part after ":" throws
				// NumberFormatException.
				String linkPartnerDeviceID = getDeviceID(parameterSetType, vertx);
				int linkPartnerChannelIndex = getChannelIndex(parameterSetType);
				if (device != null && device.getChannelList().size() > channelIndex) {
					IChannel channel = device.getChannel(channelIndex);

					for (LinkPartner linkPartner : channel.getLinkPartners()) {
						if (linkPartner.getLinkPartnerID().equals(linkPartnerDeviceID)
								&& linkPartner.getChannelIndex() == linkPartnerChannelIndex) {
							validLinkPartner = true;
							break;
						}
					}
				}

				if (!validLinkPartner) {
					throw NotificationUtil.getUnknownParamsetRpcRemoteException(parameterSetType);
				}

				// The command carries both ends so that the link configuration between this
				// channel and that partner channel is read.
				LinkCommandDTO commandDTO = new LinkCommandDTO(device.getAccessPoint().getID(),
						deviceID, channelIndex, "legacy", requestID, BackendCommandType.LINK_CONFIG_GET,
						linkPartnerDeviceID, linkPartnerChannelIndex);
				vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
			}
		}
	}

	/**
	 * Wraps given values into UndefinedValue entries, one per parameter of the chosen description,
	 * marking missing or null values undefined and filling in the parameter default. MASTER values
	 * pass unchanged, VALUES values are enum-converted outward, and any other paramset type uses
	 * the link configuration description without conversion. Keys not in the description are
	 * dropped, and a channel without that description yields an empty struct.
	 */
	public static RpcStruct getUndefinedValueParamset(String address, String paramSetType, RpcStruct values, Vertx vertx)
			throws DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		// Device addresses have no such paramsets, so they are rejected before the device lookup.
		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			throw NotificationUtil.getUnknownParamsetRpcRemoteException(paramSetType);
		}
		IDevice device = getDevice(deviceID, vertx);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		RpcStruct response = new RpcStruct();
		IChannel channel = device.getChannel(channelIndex);
		if (paramSetType.equals("MASTER")) {

			ConfigurationDescription configurationDescription =
					channel.getChannelDescription().getChannelTypeDescription().getConfigurationDescription();
			if (configurationDescription != null) {
				for (ConfigurationParameter configurationParameter : configurationDescription.getParameters()) {
					UndefinedValue undefinedValue = new UndefinedValue();

					// Values are matched by parameter name; extra keys in values are ignored.
					Object value = values.get(configurationParameter.getName());
					if (value == null) {
						undefinedValue.setUndefined(true);
						undefinedValue.setValue(configurationParameter.getDefaultValue());
					} else {
						undefinedValue.setUndefined(false);
						undefinedValue.setValue(value);
					}

					response.put(configurationParameter.getName(), undefinedValue);
				}
			}
		} else if (paramSetType.equals("VALUES")) {
			StateDescription stateDescription = channel.getChannelDescription().getChannelTypeDescription()
					.getStateDescription();

			if (stateDescription != null) {
				for (AbstractParameter parameter : stateDescription.getParameters()) {
					addConvertedValueAsUndefinedValueToResponse(values, response, parameter);
				}
			}

		} else {
			ConfigurationDescription configurationDescription = channel.getChannelDescription()
					.getChannelTypeDescription().getLinkConfigurationDescription();
			if (configurationDescription != null) {
				for (AbstractParameter parameter : configurationDescription.getParameters()) {
					addValueAsUndefinedValueToResponse(values, response, parameter);
				}
			}
		}

		return response;
	}

	/**
	 * Converts each value outward for the RPC caller and keeps the keys; for a bare device address
	 * the same struct comes back without any device lookup.
	 */
	public static RpcStruct convertValues(String address, String paramSetType, RpcStruct values, Vertx vertx)
			throws DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			return values;
		}
		IDevice device = getDevice(deviceID, vertx);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		RpcStruct response = new RpcStruct();
		for (String valueKey : values.keySet()) {
			Object value = values.get(valueKey);
			response.put(valueKey, convertParameterValue(device, channelIndex, valueKey, value, true, paramSetType));
		}
		return response;
	}

	/**
	 * Writes a paramset asynchronously. Every value is converted inward and checked against the
	 * Disabled properties before anything is sent. VALUES goes to the blind level correction queue
	 * or out as a value set, with a deviant address for ALL_SMOKE_DETECTORS; MASTER is sent as a
	 * config set; any other type is a link partner address whose link configuration is set. Unlike
	 * setValue, no stored values are merged and no required-value check is made.
	 */
	public static void putParameterSet(String address, String parameterSetType, RpcStruct parameterSet, int requestID,
			Vertx vertx) throws AccessPointNotFoundException, DeviceNotFoundException {

		String deviantAddress = null;
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);

		// Device addresses have no writable paramsets and are rejected before any lookup.
		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			throw NotificationUtil.getUnknownParamsetRpcRemoteException(parameterSetType);
		}

		/*
		 * Special handling for All Smoke Detectors:
		 * "ALL_SMOKE_DETECTORS" is mapped to the first smoke detector found,
		 * the command is sent with a deviant address.
		 */
		LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData()
				.getLocalMap("devicemanagement.hmip.devices");

		// The first "SD" device in map iteration order stands in for all smoke detectors. If none
		// exists, deviceID stays "ALL_SMOKE_DETECTORS" and getDevice below throws
		// DeviceNotFoundException.
		if ("ALL_SMOKE_DETECTORS".equalsIgnoreCase(deviceID)) {
			deviantAddress = "F00005";
			for (IDevice device: deviceMap.values()){
				if (device.getDeviceType().getDeviceDescription().getType().equals("SD")) {
					deviceID = device.getID();
					break;
				}
			}
		}

		IDevice device = getDevice(deviceID, vertx);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		HashMap<String, Object> values = new HashMap<>();
		// A disabled key throws on its first occurrence, so none of the values is sent; map
		// iteration order decides which key is reported.
		for (String valueKey : parameterSet.keySet()) {

			values.put(valueKey,
			convertParameterValue(device, channelIndex, valueKey, parameterSet.get(valueKey), false, parameterSetType));

			String disabled = legacyParameters.getProperty(String.format("%s.%s.Disabled",
					device.getChannel(channelIndex).getChannelDescription().getChannelTypeDescription().getChannelType()
							.name(),
					valueKey));

			if (disabled!=null && Boolean.parseBoolean(disabled)) {
				throw NotificationUtil.getUnknownParameterValueRpcRemoteException(valueKey, true);
			}
		}

		if (parameterSetType.equals("VALUES")) {

			// Blind channels with LEVEL or LEVEL_2 are handed to the correction queue instead of
			// the backend, carrying the deviant address if there is one.
			if (checkBlindLevel(address, device, channelIndex, values)) {
				setBlindLevel(vertx, device.getAccessPoint().getID(), device, channelIndex, requestID, values, deviantAddress);
			} else {
				if (deviantAddress == null) {
					DeviceChannelValuesCommandDTO commandDTO = new DeviceChannelValuesCommandDTO(
							device.getAccessPoint().getID(), deviceID, channelIndex, "legacy", requestID,
							BackendCommandType.DEVICE_VALUE_SET, values);
					vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
				} else { //special handling for All Smoke Detectors
					DeviceChannelValuesDeviantAddressCommandDTO commandDTO =
							new DeviceChannelValuesDeviantAddressCommandDTO(
							device.getAccessPoint().getID(), deviceID, channelIndex, "legacy", requestID,
							BackendCommandType.DEVICE_VALUE_SET_DEVIANT_ADDRESS, values, deviantAddress);
					vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
				}

			}
		} else if (parameterSetType.equals("MASTER")) {
			// MASTER values go out together as one config set command, with no grouping or
			// waiting.
			DeviceChannelValuesCommandDTO commandDTO = new DeviceChannelValuesCommandDTO(
					device.getAccessPoint().getID(), deviceID, channelIndex, "legacy", requestID,
					BackendCommandType.DEVICE_CONFIG_SET, values);
			vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
		} else {
			// Same link partner rule as in getParameterSet: the paramset type must name an
			// existing partner of this channel.
			boolean validLinkPartner = false;
			String linkPartnerDeviceID = getDeviceID(parameterSetType, vertx);
			int linkPartnerChannelIndex = getChannelIndex(parameterSetType);
			if (device != null && device.getChannelList().size() > channelIndex) {
				IChannel channel = device.getChannel(channelIndex);

				for (LinkPartner linkPartner : channel.getLinkPartners()) {
					if (linkPartner.getLinkPartnerID().equals(linkPartnerDeviceID)
							&& linkPartner.getChannelIndex() == linkPartnerChannelIndex) {
						validLinkPartner = true;
						break;
					}
				}
			}

			if (!validLinkPartner) {
				throw NotificationUtil.getUnknownParamsetRpcRemoteException(parameterSetType);
			}

			LinkValuesCommandDTO commandDTO = new LinkValuesCommandDTO(device.getAccessPoint().getID(),
					deviceID, channelIndex, "legacy", requestID, BackendCommandType.LINK_CONFIG_SET,
					linkPartnerDeviceID, linkPartnerChannelIndex, values);
			vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
		}
	}

	/**
	 * Asks the device to report the channel's values again and returns the channel index; valueKey
	 * appears only in the error for a bare device address. The device lookup comes first, so an
	 * unknown device throws DeviceNotFoundException before the device-address check.
	 */
	public static int askValue(String address, String valueKey, int requestID, Vertx vertx) throws DeviceNotFoundException, AccessPointNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		IDevice device = getDevice(deviceID, vertx);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			throw NotificationUtil.getUnknownParameterValueRpcRemoteException(valueKey, true);
		}

		DeviceChannelCommandDTO commandDTO = new DeviceChannelCommandDTO(device.getAccessPoint().getID(),
				deviceID, channelIndex, "legacy", requestID, BackendCommandType.DEVICE_VALUE_ASK);
		vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
		return channelIndex;
	}

	/**
	 * Reads one value from the device model without sending any command. Mode 1 wraps the result
	 * in an UndefinedValue with a timestamp; other modes return the bare value. CONFIG_PENDING and
	 * UPDATE_PENDING are computed from device state on any channel, timestamped with the last
	 * cyclic info telegram; other keys come from the channel's parameter values and are
	 * enum-converted outward.
	 */
	public static Object getValue(String address, String valueKey, int mode, Vertx vertx) throws DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		IDevice device = getDevice(deviceID, vertx);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			throw NotificationUtil.getUnknownParameterValueRpcRemoteException(valueKey, true);
		}

		// A parameter disabled for this channel type is reported with the same exception as a
		// parameter that does not exist.
		String disabled = legacyParameters.getProperty(
				String.format("%s.%s.Disabled", device.getChannel(channelIndex).getChannelDescription()
				.getChannelTypeDescription().getChannelType().name(), valueKey));
		if (disabled!=null && Boolean.parseBoolean(disabled)) {
			throw NotificationUtil.getUnknownParameterValueRpcRemoteException(valueKey, true);
		}

		// These two keys are answered from device state before the channel's own parameter values
		// are consulted.
		if ("CONFIG_PENDING".equals(valueKey)) {
			Boolean cfgPendingValue = Boolean.valueOf(device.isAnyConfigurationTransmissionPending());

			if (mode == 1) {
				UndefinedValue response = new UndefinedValue();
				response.setUndefined(false);
				response.setValue(cfgPendingValue);
				response.setTime(device.getLastCyclicInfoTelegramTimestamp());
				return response;
			} else {
				return cfgPendingValue;
			}
		} else if ("UPDATE_PENDING".equals(valueKey)) {
			// True while the firmware update state is DO_UPDATE_PENDING, PERFORMING_UPDATE or
			// READY_FOR_UPDATE; any other state gives false.
			Boolean updatePendingValue = HMIPDeviceFirmwareUpdateState.DO_UPDATE_PENDING
					.equals(device.getUpdateState())
					|| HMIPDeviceFirmwareUpdateState.PERFORMING_UPDATE
					.equals(device.getUpdateState())
					|| HMIPDeviceFirmwareUpdateState.READY_FOR_UPDATE
					.equals(device.getUpdateState());

			if (mode == 1) {
				UndefinedValue response = new UndefinedValue();
				response.setUndefined(false);
				response.setValue(updatePendingValue);
				response.setTime(
						device.getLastCyclicInfoTelegramTimestamp());
				return response;
			} else {
				return updatePendingValue;
			}
		} else {
			IChannel channel = device.getChannel(channelIndex);
			IParameterValue value = channel.getParameterValue(valueKey);

			if (mode == 1) {
				// Check if value exists but is null; or value doesn't exist
				AbstractParameter abstractParameter = channel.getStateParameter(valueKey);

				UndefinedValue response = new UndefinedValue();
				// In mode 1 a known state parameter without a value is reported as undefined with
				// its converted default and no timestamp; an unknown key throws.
				if (value == null) {
					if (abstractParameter == null) {
						throw NotificationUtil.getUnknownParameterValueRpcRemoteException(valueKey, abstractParameter == null);
					}

					response.setUndefined(true);
					response.setValue(convertParameterValue(device, channelIndex, valueKey,
							abstractParameter.getDefaultValue(), true, "VALUES"));
				} else {
					response.setUndefined(false);
					response.setValue(convertParameterValue(device, channelIndex, valueKey, value.getValue(), true, "VALUES"));
					response.setTime(value.getTimestamp());
				}

				return response;
			} else {
				// The exception's second argument is true when the channel has no state parameter
				// of that name and false when the parameter exists but holds no value.
				if (value == null) {
					// Probably the parameter does not exist
					AbstractParameter abstractParameter = channel.getStateParameter(valueKey);
					throw NotificationUtil.getUnknownParameterValueRpcRemoteException(valueKey, abstractParameter==null);
				}

				return convertParameterValue(device, channelIndex, valueKey, value.getValue(), true, "VALUES");
			}
		}
	}

	/**
	 * Writes one value and returns whether it was dispatched. COMBINED_PARAMETER is decoded and
	 * passed to putParameterSet as a VALUES set for the same address. Other keys are converted
	 * inward and checked against Disabled, then either sent or, on the normal address path, held
	 * back by checkRequiredValues until companion values arrive, in which case false is returned.
	 */
	public static boolean setValue(String address, String valueKey, Object value, int requestID, Vertx vertx)
			throws AccessPointNotFoundException, DeviceNotFoundException {

		String deviantAddress = null;
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData()
				.getLocalMap("devicemanagement.hmip.devices");

		/*
		 * Special handling for All Smoke Detectors:
		 * "ALL_SMOKE_DETECTORS" is mapped to the first smoke detector found,
		 * the command is sent with a deviant address.
		 */
		if ("ALL_SMOKE_DETECTORS".equalsIgnoreCase(deviceID)) {
			// Same mapping as in putParameterSet: the deviant address is set even when no SD
			// device is found, and getDevice below then throws.
			deviantAddress = "F00005";
			for (IDevice device: deviceMap.values()){
				if (device.getDeviceType().getDeviceDescription().getType().equals("SD")) {
					deviceID = device.getID();
					break;
				}
			}
		}

		IDevice device = getDevice(deviceID, vertx);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			throw NotificationUtil
					.getUnknownParameterValueRpcRemoteException(valueKey, true);
		}

		if (DEVICE_STATE_COMBINED_PARAMETER.equals(valueKey)) {

			// putParameterSet resolves the original address again, including the
			// ALL_SMOKE_DETECTORS mapping, and does not use the stored partial values.
			RpcStruct parameterSet = convertCombinedParameter(device, channelIndex, value);

			putParameterSet(address, "VALUES", parameterSet, requestID, vertx);

			return true;
		} else {
			Object newValue =
					convertParameterValue(device, channelIndex, valueKey, value, false, "VALUES");

			String disabled =
					legacyParameters.getProperty(String.format("%s.%s.Disabled",
					device.getChannel(channelIndex).getChannelDescription().getChannelTypeDescription().getChannelType().name(),
							valueKey));
			if (disabled != null && Boolean.parseBoolean(disabled)) {
				throw NotificationUtil
						.getUnknownParameterValueRpcRemoteException(valueKey, true);
			}

			// Normal path: a command holding only this value, into which values stored by earlier
			// calls may be merged.
			if (deviantAddress == null) {
				DeviceChannelValuesCommandDTO commandDTO = new DeviceChannelValuesCommandDTO(
						device.getAccessPoint().getID(), deviceID, channelIndex, "legacy", requestID,
						BackendCommandType.DEVICE_VALUE_SET, new HashMap<>());
				commandDTO.putDeviceParameter(valueKey, newValue);
				// Values held back for this device ID and channel are merged with putIfAbsent, so
				// the newly written key keeps its new value. Example: a held LEVEL=0.2 and a new
				// LEVEL=0.7 keep 0.7, while a held DURATION_UNIT is carried along.
				if (storedDeviceChannelValuesCommandDTO != null
						&& storedDeviceChannelValuesCommandDTO
						.getChannelIndex() == channelIndex
						&& storedDeviceChannelValuesCommandDTO.getDeviceId().equals(
						deviceID)
						) {

					for (String key : storedDeviceChannelValuesCommandDTO.getDeviceParameterKeys()) {
						commandDTO.getValues().putIfAbsent(key,
								storedDeviceChannelValuesCommandDTO.getDeviceParameter(key));
					}
				}

				// Returns false without sending while companion values are still missing;
				// checkRequiredValues has then stored the merged command for the next call.
				if (!checkRequiredValues(device, channelIndex, valueKey, commandDTO)) {
					return false;
				}

				// The blind check sees the merged values, so a LEVEL held from an earlier call
				// also routes this command to the correction queue.
				if (checkBlindLevel(address, device, channelIndex, commandDTO.getValues())) {
					setBlindLevel(vertx, device.getAccessPoint().getID(), device, channelIndex, requestID,
							commandDTO.getValues(), deviantAddress);
				} else {
					vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
				}
			} else { //deviantAddress != null
				// Deviant-address path for ALL_SMOKE_DETECTORS: the value is sent or queued on its
				// own, without stored values and without checkRequiredValues, so this path never
				// returns false.
				DeviceChannelValuesDeviantAddressCommandDTO commandDTO =
						new DeviceChannelValuesDeviantAddressCommandDTO(
							device.getAccessPoint().getID(), deviceID, channelIndex, "legacy", requestID,
							BackendCommandType.DEVICE_VALUE_SET_DEVIANT_ADDRESS, new HashMap<>(), deviantAddress);
				commandDTO.putDeviceParameter(valueKey, newValue);

				if (checkBlindLevel(address, device, channelIndex, commandDTO.getValues())) {
					setBlindLevel(vertx, device.getAccessPoint().getID(), device, channelIndex, requestID,
							commandDTO.getValues(), deviantAddress);
				} else {
					vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
				}
			}
			// Reaching this point means the value was dispatched, either to the backend or to the
			// correction queue.
			return true;
		}

	}

	/**
	 * Decodes a comma separated "KEY=VALUE" string into a VALUES paramset. L, DU, DV, RTU, RTV and
	 * R map to fixed names; "nOT", "nC" and "nS" for n from 1 to 12 set entry n of the on-time,
	 * color and sound file lists from the lookup tables, and the largest n seen becomes
	 * OUTPUT_SELECT_SIZE. Example: "L=0.5,3OT=4" gives LEVEL 0.5, on-time entry 3 = "500MS" and
	 * OUTPUT_SELECT_SIZE 3. A null input yields an empty struct.
	 */
	@SuppressWarnings("incomplete-switch")
	private static RpcStruct convertCombinedParameter(IDevice device, int channelIndex,
			Object combinedParameterString) {
		RpcStruct parameterSet = new RpcStruct();
		// Largest list position seen across all nOT, nC and nS keys; it stays 0 when none is
		// given.
		int maxOutputSelect = 0;
		if (combinedParameterString != null) {
			// Pairs are not trimmed, so " L=1" has the key " L" and falls to the default branch; a
			// later pair with the same key overwrites an earlier one.
			String[] splittedParameter = combinedParameterString.toString().split(",");
			for (String valuePair : splittedParameter) {
				String[] pair = valuePair.split("=");
				// Only pairs with exactly one "=" are used; others are logged unless blank. Number
				// parsing errors and table indexes out of range throw and abort the whole decode.
				if (pair.length == 2) {
					String key = null;
					Object value = null;
					switch (pair[0]) {
					case "L":
						key = "LEVEL";
						value = Double.parseDouble(pair[1]);
						break;
					case "DU":
						key = "DURATION_UNIT";
						value = pair[1];
						break;
					case "DV":
						key = "DURATION_VALUE";
						value = Integer.parseInt(pair[1]);
						break;
					case "RTU":
						key = "RAMP_TIME_UNIT";
						value = pair[1];
						break;
					case "RTV":
						key = "RAMP_TIME_VALUE";
						value = Integer.parseInt(pair[1]);
						break;
					case "R":
						key = "REPETITIONS";
						value = enumStringsRepetitions[Integer.parseInt(pair[1])];
						break;
					case "1OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(1);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 1);
						break;
					case "2OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(2);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 2);
						break;
					case "3OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(3);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 3);
						break;
					case "4OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(4);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 4);
						break;
					case "5OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(5);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 5);
						break;
					case "6OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(6);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 6);
						break;
					case "7OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(7);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 7);
						break;
					case "8OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(8);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 8);
						break;
					case "9OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(9);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 9);
						break;
					case "10OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(10);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 10);
						break;
					case "11OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(11);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 11);
						break;
					case "12OT":
						key = GeneralStateParameterFactory.getOnTimeListValueName(12);
						value = enumStringsOnTimeList[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 12);
						break;
					case "1C":
						key = GeneralStateParameterFactory.getColorListValueName(1);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 1);
						break;
					case "2C":
						key = GeneralStateParameterFactory.getColorListValueName(2);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 2);
						break;
					case "3C":
						key = GeneralStateParameterFactory.getColorListValueName(3);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 3);
						break;
					case "4C":
						key = GeneralStateParameterFactory.getColorListValueName(4);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 4);
						break;
					case "5C":
						key = GeneralStateParameterFactory.getColorListValueName(5);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 5);
						break;
					case "6C":
						key = GeneralStateParameterFactory.getColorListValueName(6);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 6);
						break;
					case "7C":
						key = GeneralStateParameterFactory.getColorListValueName(7);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 7);
						break;
					case "8C":
						key = GeneralStateParameterFactory.getColorListValueName(8);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 8);
						break;
					case "9C":
						key = GeneralStateParameterFactory.getColorListValueName(9);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 9);
						break;
					case "10C":
						key = GeneralStateParameterFactory.getColorListValueName(10);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 10);
						break;
					case "11C":
						key = GeneralStateParameterFactory.getColorListValueName(11);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 11);
						break;
					case "12C":
						key = GeneralStateParameterFactory.getColorListValueName(12);
						value = enumStringsColors[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 12);
						break;
					case "1S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(1);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 1);
						break;
					case "2S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(2);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 2);
						break;
					case "3S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(3);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 3);
						break;
					case "4S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(4);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 4);
						break;
					case "5S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(5);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 5);
						break;
					case "6S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(6);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 6);
						break;
					case "7S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(7);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 7);
						break;
					case "8S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(8);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 8);
						break;
					case "9S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(9);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 9);
						break;
					case "10S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(10);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 10);
						break;
					case "11S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(11);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 11);
						break;
					case "12S":
						key = GeneralStateParameterFactory.getSoundFileListValueName(12);
						value = enumStringsSoundFiles[Integer.parseInt(pair[1])];
						maxOutputSelect = Math.max(maxOutputSelect, 12);
						break;
					default:
						logger.debug("SYSTEM: Unrecognized combined parameter with identifier {} and value {}", pair[0], pair[1]);
						break;
					}

					// Unrecognised identifiers leave key null, so nothing is added for them.
					if (key != null) {
						parameterSet.put(key, value);
					}
				} else if (valuePair.trim().length() != 0) {
					logger.debug("SYSTEM: Unrecognized combined parameter format {}", valuePair);
				}
			}
		}
		// OUTPUT_SELECT_SIZE is set only when some list entry was given, e.g. "1OT=0,4OT=1" gives
		// 4.
		if (maxOutputSelect > 0) {
			parameterSet.put("OUTPUT_SELECT_SIZE", maxOutputSelect);
		}
		return parameterSet;
	}

	/**
	 * Decides whether a value set may be sent now or must wait for companion values. It first
	 * collects in paramSet the names that belong together for the given keys, device type and
	 * channel; the else-if chain is tried in order and ends in "send" when no rule applies. The
	 * set is sent when the written key is not among the collected names or when the number of
	 * collected names equals the number of values. A set that may not be sent is kept in
	 * storedDeviceChannelValuesCommandDTO for the next setValue call.
	 */
	private static boolean checkRequiredValues(IDevice device, int channelIndex, String valueKey,
			DeviceChannelValuesCommandDTO commandDTO) {
		// Starts as "hold back"; only the no-rule branch or the final check turn it to true.
		boolean ret = false;
		Set<String> paramSet = new HashSet<>();
		// These first three groupings apply to every device type and are combined with whatever
		// the chain below adds.
		if (commandDTO.getValues().containsKey("DURATION_UNIT")
				|| commandDTO.getValues().containsKey("DURATION_VALUE")) {
			paramSet.add("DURATION_UNIT");
			paramSet.add("DURATION_VALUE");
		}

		if (commandDTO.getValues().containsKey("RAMP_TIME_UNIT")
				|| commandDTO.getValues().containsKey("RAMP_TIME_VALUE")) {
			paramSet.add("RAMP_TIME_UNIT");
			paramSet.add("RAMP_TIME_VALUE");
		}

		if (commandDTO.getValues().containsKey("IDENTIFY_DURATION")) {
			paramSet.add("IDENTIFY_TARGET_LEVEL");
			paramSet.add("IDENTIFY_DURATION");
		}

		// Identify keys: each given mode key plus IDENTIFY_TARGET_LEVEL are required, and
		// IDENTIFY_TARGET_LEVEL alone requires both mode keys.
		if (commandDTO.getValues().containsKey("IDENTIFICATION_MODE_LCD_BACKLIGHT")
				|| commandDTO.getValues().containsKey("IDENTIFICATION_MODE_KEY_VISUAL")) {
			if (commandDTO.getValues().containsKey("IDENTIFICATION_MODE_LCD_BACKLIGHT")) {
				paramSet.add("IDENTIFICATION_MODE_LCD_BACKLIGHT");
			}

			if (commandDTO.getValues().containsKey("IDENTIFICATION_MODE_KEY_VISUAL")) {
				paramSet.add("IDENTIFICATION_MODE_KEY_VISUAL");
			}

			paramSet.add("IDENTIFY_TARGET_LEVEL");
		} else if (commandDTO.getValues().containsKey("IDENTIFY_TARGET_LEVEL")) {
			paramSet.add("IDENTIFICATION_MODE_KEY_VISUAL");
			paramSet.add("IDENTIFICATION_MODE_LCD_BACKLIGHT");
			paramSet.add("IDENTIFY_TARGET_LEVEL");
		} else if (commandDTO.getValues().containsKey("WEEK_PROGRAM_TARGET_CHANNEL_LOCK")
				|| commandDTO.getValues().containsKey("WEEK_PROGRAM_TARGET_CHANNEL_LOCKS")) {
			paramSet.add("WEEK_PROGRAM_TARGET_CHANNEL_LOCK");
			paramSet.add("WEEK_PROGRAM_TARGET_CHANNEL_LOCKS");
		} else if (device.getDeviceType().getId() == 0x012A) {
			if (commandDTO.getValues().containsKey("DURATION_UNIT")
					|| commandDTO.getValues().containsKey("DURATION_VALUE")
					|| commandDTO.getValues().containsKey("OPTICAL_ALARM_SELECTION")
					|| commandDTO.getValues().containsKey("ACOUSTIC_ALARM_SELECTION")) {
				paramSet.add("DURATION_UNIT");
				paramSet.add("DURATION_VALUE");
				paramSet.add("OPTICAL_ALARM_SELECTION");
				paramSet.add("ACOUSTIC_ALARM_SELECTION");
			}
			if (commandDTO.getValues().containsKey("ZONE_1_ACTIVE")) {
				paramSet.add("ZONE_1_ACTIVE");
			}
			if (commandDTO.getValues().containsKey("ZONE_2_ACTIVE")) {
				paramSet.add("ZONE_2_ACTIVE");
			}
			if (commandDTO.getValues().containsKey("ZONE_3_ACTIVE")) {
				paramSet.add("ZONE_3_ACTIVE");
			}
			if (commandDTO.getValues().containsKey("ZONE_4_ACTIVE")) {
				paramSet.add("ZONE_4_ACTIVE");
			}
			if (commandDTO.getValues().containsKey("ZONE_5_ACTIVE")) {
				paramSet.add("ZONE_5_ACTIVE");
			}
			if (commandDTO.getValues().containsKey("ZONE_6_ACTIVE")) {
				paramSet.add("ZONE_6_ACTIVE");
			}
			if (commandDTO.getValues().containsKey("ZONE_7_ACTIVE")) {
				paramSet.add("ZONE_7_ACTIVE");
			}
		} else if (channelIndex != MAINTANCE_CHANNEL_IDX && (device.getDeviceType().getId() == 0x0122
				|| device.getDeviceType().getId() == 0x0136
				|| device.getDeviceType().getId() == 0x014F
				|| device.getDeviceType().getId() == 0x0137
				|| device.getDeviceType().getId() == 0x0159)) {
			// Channels other than 0 of these device types need LEVEL, plus RAMP_TIME and ON_TIME
			// when they are present.
			if (commandDTO.getValues().containsKey("RAMP_TIME")) {
				paramSet.add("RAMP_TIME");
			}

			if (commandDTO.getValues().containsKey("ON_TIME")) {
				paramSet.add("ON_TIME");
			}
			paramSet.add("LEVEL");
		} else if (channelIndex != MAINTANCE_CHANNEL_IDX && (device.getDeviceType().getId() == 0x0107 ||
				device.getDeviceType().getId() == 0x0106 ||
				device.getDeviceType().getId() == 0x0120 ||
				device.getDeviceType().getId() == 0x0121 ||
				device.getDeviceType().getId() == 0x012D ||
				device.getDeviceType().getId() == 0x013C ||
				device.getDeviceType().getId() == 0x013D ||
				device.getDeviceType().getId() == 0x013E ||
				device.getDeviceType().getId() == 0x013F ||
				device.getDeviceType().getId() == 0x0110 ||
				device.getDeviceType().getId() == 0x0140 ||
				device.getDeviceType().getId() == 0x0111 ||
				device.getDeviceType().getId() == 0x014A ||
				device.getDeviceType().getId() == 0x0146 ||
				device.getDeviceType().getId() == 0x0163 ||
				device.getDeviceType().getId() == 0x0164 ||
				device.getDeviceType().getId() == 0x014B ||
				device.getDeviceType().getId() == 0x0169 ||
				device.getDeviceType().getId() == 0x016A ||
				device.getDeviceType().getId() == 0x016B ||
				device.getDeviceType().getId() == 0x0156 ||
				device.getDeviceType().getId() == 0x0157 ||
				device.getDeviceType().getId() == 0x0133 ||
				device.getDeviceType().getId() == 0x015C && channelIndex >= 7
				|| device.getDeviceType().getId() == 0x0168 && (channelIndex == 4 || channelIndex == 5 || channelIndex
				== 6))
				|| device.getDeviceType().getId() == 0x0165) {
			// Reached for channels other than 0 of the listed types, for 0x015C only from channel
			// 7, for 0x0168 only on channels 4 to 6, and for 0x0165 on any channel because that
			// term sits outside the channel check. STATE is required, ON_TIME when given.
			if (commandDTO.getValues().containsKey("ON_TIME")) {
				paramSet.add("ON_TIME");
			}
			paramSet.add("STATE");
		} else if (device.getDeviceType().getId() == 0x0168 && (channelIndex == 8 || channelIndex == 9 || channelIndex == 10
				|| channelIndex == 12 || channelIndex == 13 || channelIndex == 14)) {
			// Device type 0x0168 channels 8 to 10 and 12 to 14: LEVEL and COLOR are each required
			// when given, and if neither is given both are.
			boolean mandatoryGiven = false;
			if (commandDTO.getValues().containsKey("LEVEL")) {
				paramSet.add("LEVEL");
				mandatoryGiven = true;
			}

			if (commandDTO.getValues().containsKey("COLOR")) {
				paramSet.add("COLOR");
				mandatoryGiven = true;
			}

			if (!mandatoryGiven) {
				paramSet.add("LEVEL");
				paramSet.add("COLOR");
			}
		} else if (device.getDeviceType().getId() == 0x0153 && (channelIndex == 6 || channelIndex == 7
				|| channelIndex == 8)) {
			// Device type 0x0153 channels 6 to 8: LEVEL and COLOR as above, and a list key with
			// index n requires REPETITIONS, OUTPUT_SELECT_SIZE and the color and on-time list
			// entries 1 to n. Example: a key "ON_TIME_LIST_2" adds the color and on-time names for
			// 2 and 1. A list key whose suffix is not a number throws NumberFormatException.
			boolean mandatoryGiven = false;

			if (commandDTO.getValues().containsKey("LEVEL")) {
				paramSet.add("LEVEL");
				mandatoryGiven = true;
			}

			if (commandDTO.getValues().containsKey("COLOR")) {
				paramSet.add("COLOR");
				mandatoryGiven = true;
			}

			for (String key : commandDTO.getValues().keySet()) {
				int index = -1;
				if (key.startsWith("COLOR_LIST_")) {
					index = Integer.parseInt(key.replace("COLOR_LIST_", ""));
				} else if (key.startsWith("ON_TIME_LIST_")) {
					index = Integer.parseInt(key.replace("ON_TIME_LIST_", ""));
				}
				if (index > 0) {
					paramSet.add("REPETITIONS");
					paramSet.add("OUTPUT_SELECT_SIZE");
					for (int i = index; i > 0; i--) {
						paramSet.add(GeneralStateParameterFactory.getColorListValueName(i));
						paramSet.add(GeneralStateParameterFactory.getOnTimeListValueName(i));
					}
				}
			}

			// OUTPUT_SELECT_SIZE or REPETITIONS alone requires the first list entries and counts
			// as a mandatory value.
			if (commandDTO.getValues().containsKey("OUTPUT_SELECT_SIZE")
					|| commandDTO.getValues().containsKey("REPETITIONS")) {
				paramSet.add("REPETITIONS");
				paramSet.add("OUTPUT_SELECT_SIZE");
				paramSet.add(GeneralStateParameterFactory.getColorListValueName(1));
				paramSet.add(GeneralStateParameterFactory.getOnTimeListValueName(1));
				mandatoryGiven = true;
			}

			// With nothing mandatory given the full basic set is required, so a written key
			// outside that set is sent at once by the final check.
			if (!mandatoryGiven) {
				paramSet.add("LEVEL");
				paramSet.add("COLOR");
				paramSet.add("REPETITIONS");
				paramSet.add("OUTPUT_SELECT_SIZE");
				paramSet.add(GeneralStateParameterFactory.getColorListValueName(1));
				paramSet.add(GeneralStateParameterFactory.getOnTimeListValueName(1));
			}
		} else if (device.getDeviceType().getId() == 0x0153 && (channelIndex == 3 || channelIndex == 4)) {
			// Device type 0x0153 channels 3 and 4 need LEVEL only.
			paramSet.add("LEVEL");
		} else if (device.getDeviceType().getId() == 0x0153 && channelIndex == 2) {
			// Device type 0x0153 channel 2: LEVEL and SOUNDFILE are required when given, and a
			// sound file list key with index n requires REPETITIONS, OUTPUT_SELECT_SIZE and sound
			// file entries 1 to n.
			boolean mandatoryGiven = false;

			if (commandDTO.getValues().containsKey("LEVEL")) {
				paramSet.add("LEVEL");
				mandatoryGiven = true;
			}

			if (commandDTO.getValues().containsKey("SOUNDFILE")) {
				paramSet.add("SOUNDFILE");
				mandatoryGiven = true;
			}

			for (String key : commandDTO.getValues().keySet()) {
				int index = -1;
				if (key.startsWith("SOUNDFILE_LIST_")) {
					index = Integer.parseInt(key.replace("SOUNDFILE_LIST_", ""));
				}
				if (index > 0) {
					paramSet.add("REPETITIONS");
					paramSet.add("OUTPUT_SELECT_SIZE");
					for (int i = index; i > 0; i--) {
						paramSet.add(GeneralStateParameterFactory.getSoundFileListValueName(i));
					}
				}
			}

			if (commandDTO.getValues().containsKey("OUTPUT_SELECT_SIZE")
					|| commandDTO.getValues().containsKey("REPETITIONS")) {
				paramSet.add("REPETITIONS");
				paramSet.add("OUTPUT_SELECT_SIZE");
				paramSet.add(GeneralStateParameterFactory.getSoundFileListValueName(1));
				mandatoryGiven = true;
			}

			// If nothing mandatory was given, LEVEL, SOUNDFILE, REPETITIONS, OUTPUT_SELECT_SIZE
			// and the first color and on-time list names are collected.
			if (!mandatoryGiven) {
				paramSet.add("LEVEL");
				paramSet.add("SOUNDFILE");
				paramSet.add("REPETITIONS");
				paramSet.add("OUTPUT_SELECT_SIZE");
				paramSet.add(GeneralStateParameterFactory.getColorListValueName(1));
				paramSet.add(GeneralStateParameterFactory.getOnTimeListValueName(1));
			}
		} else if (device.getDeviceType().getId() == 0x011A
				|| device.getDeviceType().getId() == 0x0119
				|| device.getDeviceType().getId() == 0x010D
				|| device.getDeviceType().getId() == 0x0127
				|| device.getDeviceType().getId() == 0x0129
				|| device.getDeviceType().getId() == 0x0100
				|| device.getDeviceType().getId() == 0x0138
				|| device.getDeviceType().getId() == 0x0139
				|| device.getDeviceType().getId() == 0x0131
				|| device.getDeviceType().getId() == 0x0132
				|| device.getDeviceType().getId() == 0x010B
				|| device.getDeviceType().getId() == 0x0147
				|| device.getDeviceType().getId() == 0x0149
				|| device.getDeviceType().getId() == 0x017F
				|| device.getDeviceType().getId() == 0x0176
				|| device.getDeviceType().getId() == 0x0145
		) {
			// For these device types SET_POINT_TEMPERATURE is always required and SET_POINT_MODE
			// when given.
			if (commandDTO.getValues().containsKey("SET_POINT_MODE")) {
				paramSet.add("SET_POINT_MODE");
			}
			paramSet.add("SET_POINT_TEMPERATURE");
		} else if (device.getDeviceType().getId() == 0x014D
				|| device.getDeviceType().getId() == 0x014C
				|| device.getDeviceType().getId() == 0x0158
				|| device.getDeviceType().getId() == 0x0162) {
			// For these device types LEVEL is always required and LEVEL_2 when given.
			if (commandDTO.getValues().containsKey("LEVEL_2")) {
				paramSet.add("LEVEL_2");
			}
			paramSet.add("LEVEL");
		} else {
			// No rule matches this device, so the set is sent as it is.
			ret = true;
		}

		// Example for device type 0x014D: writing DURATION_UNIT collects {DURATION_UNIT,
		// DURATION_VALUE, LEVEL} against one value, so it is stored. DURATION_VALUE next merges to
		// two values, still fewer than three, and is stored again. LEVEL then merges to three
		// values, matching the three names, so the set is sent and the store cleared. The sizes
		// are compared, not the names themselves.
		if (paramSet.size() > 0 && (!paramSet.contains(valueKey)
				|| (paramSet.contains(valueKey) && paramSet.size() == commandDTO.getValues().size()))) {
			ret = true;
			storedDeviceChannelValuesCommandDTO = null;
		}

		// Storing this command replaces any earlier pending set, whichever device it belonged to.
		if (!ret) {
			storedDeviceChannelValuesCommandDTO = commandDTO;
		}
		return ret;
	}

	/**
	 * Tells whether a value set must go through the blind level correction queue: never for
	 * manufacturer code 0x7 or for channels whose metadata marks shutter mode, otherwise only for
	 * BLIND_VIRTUAL_RECEIVER channels with LEVEL or LEVEL_2 among the values. The metadata lookup
	 * uses the address exactly as the caller passed it.
	 */
	private static boolean checkBlindLevel(String address, IDevice device, int channelIndex, Map<String, Object> values) {
		if (device.getDeviceType().getManufacturerCode() == 0x7) {
			return false;
		}
		// check whether the blind is in "shutter" mode
		Object channelMode = MetadataUtil.getMetaData(address, CHANNEL_MODE_DATA_ID);
		if (channelMode != null && CHANNEL_MODE_SHUTTER.equals(channelMode.toString())) {
			return false;
		}

		IChannel channel = device.getChannel(channelIndex);
		return (channel.getChannelDescription().getChannelTypeDescription()
				.getChannelType() == ChannelType.BLIND_VIRTUAL_RECEIVER)
				&& (values.containsKey("LEVEL") || values.containsKey("LEVEL_2"));
	}

	/**
	 * Posts the values to "QUEUE_LEGACY_BLIND_LEVEL_CORRECTION" instead of the backend command
	 * address; the command is always the deviant-address type, with deviantAddress possibly null.
	 */
	private static void setBlindLevel(Vertx vertx, String accessPoinId, IDevice device, int channelIndex,
			int requestID, Map<String, Object> values, String deviantAddress) {
		DeviceChannelValuesDeviantAddressCommandDTO commandDTO = new DeviceChannelValuesDeviantAddressCommandDTO(accessPoinId,
				device.getID(), channelIndex, "legacy", requestID,
				BackendCommandType.DEVICE_VALUE_SET_DEVIANT_ADDRESS, values, deviantAddress);
		vertx.eventBus().send("QUEUE_LEGACY_BLIND_LEVEL_CORRECTION", commandDTO.toJson());
	}

	/**
	 * Collects the links of every channel of every device in the shared map. A link shows up on
	 * both of its channels, so a LinkInfo already present by equals is not added again.
	 * virtualRemoteControl is dereferenced for each link partner not marked TO_BE_REMOVED and must
	 * be non-null when such partners exist.
	 */
	public static LinkInfo[] getAllLinks(Integer flags, Vertx vertx, VirtualRemoteControl virtualRemoteControl) {
		List<LinkInfo> allLinks = new ArrayList<>();
		LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData()
				.getLocalMap("devicemanagement.hmip.devices");

		for (IDevice device : deviceMap.values()) {
			int numberOfChannels = device.getChannelList().size();
			for (int i = 0; i < numberOfChannels; ++i) {
				List<LinkInfo> links = getLinksOfChannel(device, i, virtualRemoteControl);

				for (LinkInfo linkInfo : links) {
					if (!allLinks.contains(linkInfo)) {
						allLinks.add(linkInfo);
					}
				}
			}
		}

		return allLinks.toArray(new LinkInfo[allLinks.size()]);
	}

	/**
	 * Links of one channel, or of every channel of the device for a bare device address, built by
	 * getLinksOfChannel.
	 */
	public static LinkInfo[] getLinks(String address, Integer flags, Vertx vertx,
			VirtualRemoteControl virtualRemoteControl) throws DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		IDevice device = getDevice(deviceID, vertx);

		if (device==null || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		List<LinkInfo> links = getLinksOfChannel(device, channelIndex, virtualRemoteControl);

		return links.toArray(new LinkInfo[links.size()]);
	}

	public static List<LinkInfo> getLinksOfChannel(IDevice device, int channelIndex,
			VirtualRemoteControl virtualRemoteControl) {
		List<LinkInfo> links = new ArrayList<>();

		// All channels fill one shared list, and fillLinksOfChannel skips entries already in it,
		// so a link between two channels of the same device appears once.
		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			for (int i = 0; i < device.getChannelList().size(); ++i) {
				IChannel channel = device.getChannel(i);
				fillLinksOfChannel(device, i, links, channel, virtualRemoteControl);
			}
		} else {
			IChannel channel = device.getChannel(channelIndex);
			fillLinksOfChannel(device, channelIndex, links, channel, virtualRemoteControl);
		}

		return links;
	}

	/**
	 * Appends this channel's links to links. Partners marked TO_BE_REMOVED are skipped, and while
	 * the virtual remote control is enabled so are central device links to its reserved channel
	 * index. The channel's link role sets orientation: a RECEIVER channel is the receiver and the
	 * partner the sender, a SENDER channel the reverse. Name and description come from LinkUtil
	 * keyed sender first. A channel with another role still yields a LinkInfo, with flags 0 and no
	 * addresses set.
	 */
	private static void fillLinksOfChannel(IDevice device, int channelIndex, List<LinkInfo> links, IChannel channel,
			VirtualRemoteControl virtualRemoteControl) {
		List<LinkPartner> linkPartners = new ArrayList<>();
		for (LinkPartner linkPartner : channel.getLinkPartners()) {
			if (linkPartner.getState() != LinkState.TO_BE_REMOVED) {
				if (virtualRemoteControl.isVirtualRemoteControlEnabled()) {
					/* central device links to the reserved virtual
					remote control channel are ignored */
					if (linkPartner.isCentralDeviceLink()) {
						if (linkPartner.getChannelIndex() != virtualRemoteControl.getReservedChannelIndex()) {
							linkPartners.add(linkPartner);
						}
						continue;
					}
				}

				linkPartners.add(linkPartner);
			}
		}

		for (int i = 0; i < linkPartners.size(); ++i) {
			LinkPartner linkPartner = linkPartners.get(i);
			LinkInfo linkInfo = new LinkInfo();

			if (channel.getChannelDescription().getChannelTypeDescription()
					.getLinkRole() == LinkRole.RECEIVER) {
				linkInfo.setReceiver(getChannelAddress(device.getID(), channelIndex));
				linkInfo.setSender(getChannelAddress(linkPartner.getLinkPartnerID(), linkPartner.getChannelIndex()));

				LinkData data = LinkUtil.getLinkInfo(linkPartner.getLinkPartnerID(), linkPartner.getChannelIndex(),
						device.getID(), channelIndex);
				linkInfo.setName(data.getName());
				linkInfo.setDescription(data.getDescription());
			} else if (channel.getChannelDescription().getChannelTypeDescription().getLinkRole() == LinkRole.SENDER) {
				linkInfo.setReceiver(getChannelAddress(linkPartner.getLinkPartnerID(), linkPartner.getChannelIndex()));
				linkInfo.setSender(getChannelAddress(device.getID(), channelIndex));

				LinkData data = LinkUtil.getLinkInfo(device.getID(), channelIndex, linkPartner.getLinkPartnerID(),
						linkPartner.getChannelIndex());
				linkInfo.setName(data.getName());
				linkInfo.setDescription(data.getDescription());
			}

			// Flags are always 0 in this view.
			linkInfo.setFlags(0);

			if (!links.contains(linkInfo)) {
				links.add(linkInfo);
			}
		}
	}

	/**
	 * Returns partner channel addresses for one channel or for all channels of a device, leaving
	 * out central device links. Link state is not filtered here, and a partner linked from several
	 * channels appears once per channel.
	 */
	public static String[] getLinkPeers(String address, Vertx vertx) throws DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);
		IDevice device = getDevice(deviceID, vertx);

		if (device==null || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		List<String> linkPeers = new ArrayList<>();

		if (channelIndex == DEVICE_CHANNEL_INDEX) {
			for (int i = 0; i < device.getChannelList().size(); ++i){
				IChannel channel = device.getChannel(i);

				for (LinkPartner linkPartner : channel.getLinkPartners()){
					if (!linkPartner.isCentralDeviceLink()) {
						linkPeers.add(getChannelAddress(linkPartner.getLinkPartnerID(), linkPartner.getChannelIndex()));
					}
				}
			}
		} else {
			IChannel channel = device.getChannel(channelIndex);

			for (LinkPartner linkPartner : channel.getLinkPartners()){
				if (!linkPartner.isCentralDeviceLink()) {
					linkPeers.add(getChannelAddress(linkPartner.getLinkPartnerID(), linkPartner.getChannelIndex()));
				}
			}
		}

		return linkPeers.toArray(new String[linkPeers.size()]);
	}

	/**
	 * Reads the stored link name and description keyed by sender then receiver device ID and
	 * channel index; only the device parts are resolved, and a bare device address passes channel
	 * index -1.
	 */
	public static LinkShortInfo getLinkInfo(String sender, String receiver, Vertx vertx) throws DeviceNotFoundException {
		String deviceIdA = getDeviceID(sender, vertx);
		int channelIndexA = getChannelIndex(sender);

		String deviceIdB = getDeviceID(receiver, vertx);
		int channelIndexB = getChannelIndex(receiver);

		LinkShortInfo info = new LinkShortInfo();

		LinkData data = LinkUtil.getLinkInfo(deviceIdA, channelIndexA, deviceIdB, channelIndexB);
		info.setName(data.getName());
		info.setDescription(data.getDescription());

		return info;
	}

	/**
	 * Stores the name and description under the same key order that getLinkInfo reads.
	 */
	public static void setLinkInfo(String sender, String receiver, String name, String description, Vertx vertx) throws DeviceNotFoundException {
		String deviceIdA = getDeviceID(sender, vertx);
		int channelIndexA = getChannelIndex(sender);

		String deviceIdB = getDeviceID(receiver, vertx);
		int channelIndexB = getChannelIndex(receiver);

		LinkUtil.setLinkInfo(deviceIdA, channelIndexA, deviceIdB, channelIndexB, name, description);
	}

	/**
	 * Thin wrapper over MetadataUtil, keyed by whatever object ID the caller passes.
	 */
	public static Object getMetaData(String objectId, String dataId) {
		return MetadataUtil.getMetaData(objectId, dataId);
	}

	public static void setMetaData(String objectId, String dataId, Object value) {
		MetadataUtil.setMetaData(objectId, dataId, value);
	}

	/**
	 * Requests a link from sender to receiver and returns how many responses the caller should
	 * wait for: 2 when both ends are real devices and both reachable, otherwise 1. Either end may
	 * be CENTRAL_DEVICE but not both, and the access point comes from the first real device.
	 */
	public static int addLink(String sender, String receiver, String name, String description,
			int requestID, Vertx vertx) throws AccessPointNotFoundException, DeviceNotFoundException {

		// always one response has to be handled
		int expectedResponses = 1;
		String senderDeviceID = getDeviceID(sender, vertx);
		int senderChannelIndex = getChannelIndex(sender);
		String receiverDeviceID = getDeviceID(receiver, vertx);
		int receiverChannelIndex = getChannelIndex(receiver);
		IDevice physicalDevice = null;

		// getDevice throws for an unknown device, so physicalDevice is null only when both ends
		// are CENTRAL_DEVICE.
		if (!"CENTRAL_DEVICE".equals(senderDeviceID)) {
			physicalDevice = getDevice(senderDeviceID, vertx);
		} else if (!"CENTRAL_DEVICE".equals(receiverDeviceID)) {
			physicalDevice = getDevice(receiverDeviceID, vertx);
		}

		if (physicalDevice == null) {
			logger.debug("SYSTEM: At least one device must not be CENTRAL_DEVICE");
			throw new DeviceNotFoundException();
		}

		LinkCommandDTO commandDTO = new LinkCommandDTO(physicalDevice.getAccessPoint().getID(),
				senderDeviceID, senderChannelIndex, "legacy", requestID,
				BackendCommandType.LINK_CREATE, receiverDeviceID, receiverChannelIndex);

		vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());

		// Both devices are looked up again only to test reachability; if either is unreachable, a
		// single response is expected.
		if (!"CENTRAL_DEVICE".equals(senderDeviceID) && !"CENTRAL_DEVICE".equals(receiverDeviceID)) {
			IDevice firstDevice = getDevice(senderDeviceID, vertx);
			IDevice secondDevice = getDevice(receiverDeviceID, vertx);

			if (firstDevice.isReachable() && secondDevice.isReachable()){
				// if addLink is initiated between two Devices, two responses are received
				expectedResponses = 2;
			}
		}

		return expectedResponses ;
	}

	/**
	 * Like addLink but for LINK_REMOVE. The stored name and description of the link are deleted
	 * before the command is sent, so they are gone even if the device never confirms the removal.
	 */
	public static int removeLink(String sender, String receiver, int requestID, Vertx vertx)
			throws AccessPointNotFoundException, DeviceNotFoundException {
		// always one response has to be handled
		int expectedResponses = 1;
		String senderDeviceID = getDeviceID(sender, vertx);
		int senderChannelIndex = getChannelIndex(sender);
		String receiverDeviceID = getDeviceID(receiver, vertx);
		int receiverChannelIndex = getChannelIndex(receiver);
		IDevice physicalDevice = null;

		if (!"CENTRAL_DEVICE".equals(senderDeviceID)) {
			physicalDevice = getDevice(senderDeviceID, vertx);
		} else if (!"CENTRAL_DEVICE".equals(receiverDeviceID)) {
			physicalDevice = getDevice(receiverDeviceID, vertx);
		}

		if (physicalDevice==null) {
			logger.debug("SYSTEM: At least one device must not be CENTRAL_DEVICE");
			throw new DeviceNotFoundException();
		}

		LinkUtil.removeLinkInfo(senderDeviceID, senderChannelIndex, receiverDeviceID, receiverChannelIndex);

		LinkCommandDTO commandDTO = new LinkCommandDTO(physicalDevice.getAccessPoint().getID(),
				senderDeviceID, senderChannelIndex, "legacy", requestID,
				BackendCommandType.LINK_REMOVE, receiverDeviceID, receiverChannelIndex);

		vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());

		if (!"CENTRAL_DEVICE".equals(senderDeviceID) && !"CENTRAL_DEVICE".equals(receiverDeviceID)) {
			IDevice firstDevice = getDevice(senderDeviceID, vertx);
			IDevice secondDevice = getDevice(receiverDeviceID, vertx);

			if (firstDevice.isReachable() && secondDevice.isReachable()){
				// if removeLink is initiated between two Devices, two responses are received
				expectedResponses = 2;
			}
		}

		return expectedResponses;
	}

	/**
	 * Creates a link from the channel to CENTRAL_DEVICE at the reserved report channel when the
	 * channel is linkable and has no such partner yet. Returns true when the command was sent and
	 * false when nothing was needed.
	 */
	public static boolean createCentralLink(String address, int requestID, Vertx vertx)
			throws AccessPointNotFoundException, DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		int channelIndex = getChannelIndex(address);

		LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData()
				.getLocalMap("devicemanagement.hmip.devices");
		// The device is read directly from the shared map after getDeviceID resolution, so a
		// missing entry is caught by the null check below.
		IDevice device = deviceMap.get(deviceID);

		if (device==null  || device.getChannelList().size()<=channelIndex) {
			throw new DeviceNotFoundException();
		}

		IChannel channel = device.getChannel(channelIndex);

		if (channel.getChannelDescription().getChannelTypeDescription().getLinkRole() != LinkRole.NONE) {
			LinkPartner linkpartner  = channel.getLinkPartner("CENTRAL_DEVICE", CENTRAL_DEVICE_REPORT_VALUE_USAGE_CHANNEL);
			if (linkpartner==null) {

				LinkCommandDTO commandDTO = new LinkCommandDTO(device.getAccessPoint().getID(),
						deviceID, channelIndex, "legacy", requestID,
						BackendCommandType.LINK_CREATE, "CENTRAL_DEVICE", CENTRAL_DEVICE_REPORT_VALUE_USAGE_CHANNEL);

				vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());

				return true;
			}
		}

		return false;
	}

	/**
	 * Excludes a whole device; channel addresses are rejected. Its metadata is removed before the
	 * command is posted. The command is always posted, but marked not to reach the device when
	 * sendExclude is false or when the device is unreachable and DELETE_FLAG_FORCE is set.
	 * Example: flags 0x02 with an unreachable device posts the exclusion with sendRequest false,
	 * while flags 0 keeps sendRequest true even for an unreachable device.
	 */
	public static void excludeDevice(String address, int flags, int requestID, Vertx vertx, boolean sendExclude)
			throws AccessPointNotFoundException, DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);

		int channelIndex = getChannelIndex(address);
		if (channelIndex != DEVICE_CHANNEL_INDEX) {
			/* only devices can be excluded, not channels */
			throw NotificationUtil.getDeviceExpectedException();
		}

		LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData()
				.getLocalMap("devicemanagement.hmip.devices");

		IDevice device = deviceMap.get(deviceID);

		if (device==null) {
			throw new DeviceNotFoundException();
		}
		// Metadata is keyed by the legacy device address, not the full device ID.
		MetadataUtil.removeAllMetaData(DeviceUtil.getDeviceLegacyAddress(deviceID));

		DeviceExclusionCommandDTO commandDTO = new DeviceExclusionCommandDTO(device.getAccessPoint().getID(),
				deviceID, "legacy", requestID,
				BackendCommandType.DEVICE_EXCLUDE,
				true);

		if (!sendExclude || (!device.isReachable() && (flags & DELETE_FLAG_FORCE) != 0)) {
			// the exclude request is not sent to the device
			commandDTO.setSendRequest(false);
		}

		vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());
	}

	/**
	 * True only while the firmware update state is READY_FOR_UPDATE; any channel part of the
	 * address is ignored.
	 */
	public static boolean isUpdateInstallable(String address, Vertx vertx) throws DeviceNotFoundException {
		String deviceID = getDeviceID(address, vertx);
		LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData()
				.getLocalMap("devicemanagement.hmip.devices");
		ShareableHMIPDevice dev = deviceMap.get(deviceID);

		if (dev==null) {
			throw new DeviceNotFoundException();
		}

		return dev.getUpdateState() == HMIPDeviceFirmwareUpdateState.READY_FOR_UPDATE;
	}

	/**
	 * Posts DEVICE_DO_UPDATE without checking the update state first; isUpdateInstallable answers
	 * that question separately.
	 */
	public static void installUpdate(String deviceAddress, int requestID, Vertx vertx)
			throws AccessPointNotFoundException, DeviceNotFoundException {

		String deviceID = getDeviceID(deviceAddress, vertx);
		LocalMap<String, ShareableHMIPDevice> deviceMap = vertx.sharedData()
				.getLocalMap("devicemanagement.hmip.devices");
		IDevice device = deviceMap.get(deviceID);

		if (device==null) {
			throw new DeviceNotFoundException();
		}

		ICommandDTO command = new DeviceCommandDTO(
				device.getAccessPoint().getID(),
				deviceID,
				"legacy",
				requestID,
				BackendCommandType.DEVICE_DO_UPDATE);

		vertx.eventBus().send("backend.command.hmip", command.toJson());
	}

	/**
	 * Example with an empty prefix: device ID "ABC" and index 2 give "ABC:2".
	 */
	public static String getChannelAddress(String deviceID, int channelIndex) {
		return getDeviceLegacyAddress(deviceID) + DeviceUtil.ADDRESS_SEPERATOR + channelIndex;
	}

	/**
	 * Removes as many leading characters as the prefix has. Example: prefix "PRE" and ID "PREX1"
	 * give "X1". IDs not longer than the prefix, and CENTRAL_DEVICE, come back unchanged.
	 */
	public static String getDeviceLegacyAddress(String id) {
		if (id.length() > addressPrefix.length() && !"CENTRAL_DEVICE".equals(id)) {
			return id.substring(addressPrefix.length());
		}
		return id;
	}

	/**
	 * An address without ":" names a device rather than a channel.
	 */
	public static boolean isDevice(String address) {
		return !address.contains(ADDRESS_SEPERATOR);
	}

	/**
	 * Maps a legacy address back to a full device ID. The part before ":" is returned as is for
	 * CENTRAL_DEVICE, ALL_SMOKE_DETECTORS or an exact key of the shared device map; otherwise the
	 * first key, in map iteration order, that ends with that part is returned. Example: "X1:3"
	 * finds the key "PREX1". With no match DeviceNotFoundException is thrown.
	 */
	public static String getDeviceID(String address, Vertx vertx) throws DeviceNotFoundException {
		String sgtinSuffix = address;
		if (!isDevice(address)) {
			sgtinSuffix = address.split(ADDRESS_SEPERATOR)[0];
		}

		if("CENTRAL_DEVICE".equals(sgtinSuffix)) {
			return sgtinSuffix;
		}

		/*
		 * Special handling for All Smoke Detectors:
		 * "ALL_SMOKE_DETECTORS" is returned unchanged
		 */
		if("ALL_SMOKE_DETECTORS".equals(sgtinSuffix)) {
			return sgtinSuffix;
		}

		LocalMap<String, IDevice> devices = vertx.sharedData().getLocalMap("devicemanagement.hmip.devices");

		// The exact match is tried first so a full ID is not mistaken for the suffix of a longer
		// key.
		if (devices.get(sgtinSuffix) != null) {
			return sgtinSuffix;
		}

		for (String sgtin : devices.keySet()) {
			if (sgtin.endsWith(sgtinSuffix)) {
				return sgtin;
			}
		}

		throw new DeviceNotFoundException();
	}

	/**
	 * The part after the first ":" must be an integer, otherwise NumberFormatException is thrown;
	 * "A:1:2" gives 1 because only the second split part is read.
	 */
	public static int getChannelIndex(String address) {
		if (isDevice(address)) {
			return DEVICE_CHANNEL_INDEX;
		}

		return Integer.parseInt(address.split(ADDRESS_SEPERATOR)[1]);
	}

	/**
	 * Legacy data type names: BOOLEAN becomes "BOOL", INTEGER and LONG both become "INTEGER", and
	 * types without a case fall back to their enum name.
	 */
	private static String getDataType(LogicalType logicalType) {
		switch (logicalType) {
		case ACTION:
			return "ACTION";

		case BOOLEAN:
			return "BOOL";

		case ENUM:
			return "ENUM";

		case FLOAT:
			return "FLOAT";

		case INTEGER:
		case LONG:
			return "INTEGER";

		case STRING:
			return "STRING";
		default:
			return logicalType.name();
		}
	}


	/**
	 * Read on every call from the current legacyParameters; a missing key means false, and only
	 * "true" in any letter case means true.
	 */
	private static boolean isBackupChannelEnabled() {
		return Boolean.parseBoolean(legacyParameters.getProperty(BACKUP_CHANNEL_ENABLED, Boolean.FALSE.toString()));
	}

	/**
	 * @param parameterName parameterName
	 * @return true, if the backup channels are enabled or the parameterName is not a backup channel parameter
	 */
	public static boolean isNotBackupChannelParameterOrEnabled(String parameterName) {
		// While backup channels are disabled, the listed zone and alarm mode names return false
		// and are left out of paramset descriptions by addDesriptionOfParameter; every other name
		// returns true.
		boolean result = true;
		if (!DeviceUtil.isBackupChannelEnabled()) {
			switch (parameterName) {
			case "ZONE_1_ACTIVE":
			case "ZONE_2_ACTIVE":
			case "ZONE_3_ACTIVE":
			case "ZONE_4_ACTIVE":
			case "ZONE_5_ACTIVE":
			case "ZONE_6_ACTIVE":
			case "ZONE_7_ACTIVE":
			case "ZONE_1_ALARM":
			case "ZONE_2_ALARM":
			case "ZONE_3_ALARM":
			case "ZONE_4_ALARM":
			case "ZONE_5_ALARM":
			case "ZONE_6_ALARM":
			case "ZONE_7_ALARM":
				result = false;
				break;
			case "ALARM_MODE_TYPE":
			case "ALARM_MODE_ZONE_1":
			case "ALARM_MODE_ZONE_2":
			case "ALARM_MODE_ZONE_3":
			case "ALARM_MODE_ZONE_4":
			case "ALARM_MODE_ZONE_5":
			case "ALARM_MODE_ZONE_6":
			case "ALARM_MODE_ZONE_7":
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Adds one parameter to a paramset description unless "<typeName>.<name>.Disabled" is true or
	 * it is a hidden backup channel parameter. Flags depend on the name: UNREACH gets 0x19, the
	 * listed status and error names 0x09, repetition, output select and list names 0x02, all
	 * others 0x01. ENUM parameters with a StringEnumToInteger converter also get their value list,
	 * and fillLegacyParameter adds tab order, unit and control overrides.
	 */
	public static void addDesriptionOfParameter(ParamsetDescription paramsetDescription,
			AbstractParameter parameter, String typeName) {
		String disabled = legacyParameters.getProperty(String.format("%s.%s.Disabled", typeName, parameter.getName()));

		if ((disabled != null && Boolean.parseBoolean(disabled))
				|| !isNotBackupChannelParameterOrEnabled(parameter.getName())) {
			return;
		}

		ParameterDescription parameterDescription = new ParameterDescription(new RpcStruct());
		parameterDescription.setIdentifier(parameter.getName());
		parameterDescription.setDataType(getDataType(parameter.getLogicalType()));
		parameterDescription.setOperations(parameter.getIoOperations().getValue());
		if (parameter.getName().equals("UNREACH")) {
			parameterDescription.setFlags(0x19);
		} else if (parameter.getName().equals("CONFIG_PENDING")
				|| parameter.getName().equals("LOW_BAT")
				|| parameter.getName().equals("ERROR_CODE")
				|| parameter.getName().equals("ERROR_OVERHEAT")
				|| parameter.getName().equals("SABOTAGE")
				|| parameter.getName().equals("SENSOR_ERROR")
				|| parameter.getName().equals("ERROR_UNDERVOLTAGE")
				|| parameter.getName().equals("ERROR_NON_FLAT_POSITIONING")
				|| parameter.getName().equals("ERROR_COPROCESSOR")
				|| parameter.getName().equals("ERROR_RESTART_NEEDED")
				|| parameter.getName().equals("ERROR_CODE_STATUS")
				|| parameter.getName().equals("ERROR_POWER_SHORT_CIRCUIT_BUS_1")
				|| parameter.getName().equals("ERROR_POWER_SHORT_CIRCUIT_BUS_2")
				|| parameter.getName().equals("ERROR_SHORT_CIRCUIT_DATA_LINE_BUS_1")
				|| parameter.getName().equals("ERROR_SHORT_CIRCUIT_DATA_LINE_BUS_2")
				|| parameter.getName().equals("ERROR_BUS_CONFIG_MISMATCH")) {
			parameterDescription.setFlags(0x09);
		} else if (parameter.getName().equals("REPETITIONS")
				|| parameter.getName().equals("OUTPUT_SELECT_SIZE")
				|| parameter.getName().startsWith("COLOR_LIST_")
				|| parameter.getName().startsWith("ON_TIME_LIST_")
				|| parameter.getName().startsWith("SOUNDFILE_LIST_")) {
			parameterDescription.setFlags(0x02);
		} else {
			parameterDescription.setFlags(0x01);
		}
		parameterDescription.setDefaultValue(parameter.getDefaultValue());
		parameterDescription.setMinimumValue(parameter.getMinValue());
		parameterDescription.setMaximumValue(parameter.getMaxValue());
		if (parameter.getLogicalType() == LogicalType.ENUM
				&& parameter.getTypeConverter() instanceof StringEnumToInteger) {
			StringEnumToInteger converter = (StringEnumToInteger) parameter.getTypeConverter();
			parameterDescription.setValueList(converter.getEnumString());
		}
		fillLegacyParameter(parameter, parameterDescription, typeName);

		paramsetDescription.setParameterDesciption(parameter.getName(), parameterDescription);
	}

	/**
	 * Enum conversion for a named parameter of a device channel; nothing changes unless
	 * replaceEnumValueWithOrdinal is on and a device is given. The parameter is looked up by
	 * paramset type: VALUES in state parameters, MASTER in configuration parameters, SERVICE in
	 * the service description, anything else in the channel's link configuration description. An
	 * unknown name returns the value unchanged.
	 */
	public static Object convertParameterValue(IDevice device, int channelIndex, String parameterName, Object value,
			boolean out, String parameterSetType) {
		if (replaceEnumValueWithOrdinal && device != null) {
			AbstractParameter parameter = null;
			if (parameterSetType.equals("VALUES")) {
				parameter = device.getChannel(channelIndex).getStateParameter(parameterName);
			} else if (parameterSetType.equals("MASTER")) {
				parameter = device.getChannel(channelIndex).getConfigurationParameter(parameterName);
			} else if (parameterSetType.equals("SERVICE")) {
				parameter = device.getDeviceDescription().getServiceDescription().getParameter(parameterName);
			} else {
				parameter = device.getDeviceDescription().getChannelDescriptionList()
						.get(channelIndex).getChannelTypeDescription().getLinkConfigurationDescription()
						.getParameter(parameterName);
			}

			if (parameter==null) {
				return value;
			}

			return convertParameterValue(parameter, value, out);
		} else {
			return value;
		}
	}

	/**
	 * With out=true an enum string becomes its position, e.g. values ["OFF", "ON"] turn "ON" into
	 * 1, and a string not in the list is returned unchanged. With out=false a number in range
	 * becomes its string, e.g. 0 becomes "OFF", and one out of range is logged and returned
	 * unchanged. Inbound strings pass silently; other mismatches are logged. Parameters that are
	 * not ENUM with a StringEnumToInteger converter pass through.
	 */
	public static Object convertParameterValue(AbstractParameter parameter, Object value, boolean out) {
		if (replaceEnumValueWithOrdinal && parameter.getLogicalType() == LogicalType.ENUM
				&& parameter.getTypeConverter() instanceof StringEnumToInteger) {
			String[] values = ((StringEnumToInteger) parameter.getTypeConverter()).getEnumString();
			if (out && value instanceof String) {
				Integer ordinal = 0;
				for (String enumValue : values) {
					if (enumValue.equals(value)) {
						return ordinal;
					}
					++ordinal;
				}
			} else if (!out && value instanceof Number) {
				Number numberValue = (Number) value;
				// Valid range is 0 to values.length - 1, so with two names the number 2 is out of
				// range.
				if (numberValue.intValue() >= 0 && numberValue.intValue() < values.length) {
					return values[numberValue.intValue()];
				} else {
					logger.debug("DEV: invalid parameter value {} = {} (out of range)", parameter.getName(), value);
				}
			} else if (out || !(value instanceof String)) {
				logger.debug("DEV: invalid call of convert parameter value {} = {}", parameter.getName(), value);
			}
		}

		return value;
	}

	/**
	 * Missing or null values become undefined with the parameter default; values are not
	 * enum-converted, unlike addConvertedValueAsUndefinedValueToResponse.
	 */
	private static void addValueAsUndefinedValueToResponse(RpcStruct values, RpcStruct response,
			AbstractParameter parameter) {
		UndefinedValue undefinedValue = new UndefinedValue();

		Object value = values.get(parameter.getName());
		if (value == null) {
			undefinedValue.setUndefined(true);
			undefinedValue.setValue(parameter.getDefaultValue());
		} else {
			undefinedValue.setUndefined(false);
			undefinedValue.setValue(value);
		}

		response.put(parameter.getName(), undefinedValue);
	}

	/**
	 * Both the given value and the default fallback are converted outward, so enum ordinals appear
	 * when replaceEnumValueWithOrdinal is on.
	 */
	private static void addConvertedValueAsUndefinedValueToResponse(RpcStruct values, RpcStruct response,
			AbstractParameter parameter) {
		UndefinedValue undefinedValue = new UndefinedValue();

		Object value = values.get(parameter.getName());
		if (value == null) {

			undefinedValue.setUndefined(true);
			undefinedValue.setValue(convertParameterValue(parameter, parameter.getDefaultValue(), true));
		} else {
			undefinedValue.setUndefined(false);
			undefinedValue.setValue(convertParameterValue(parameter, value, true));
		}

		response.put(parameter.getName(), undefinedValue);
	}

	/**
	 * A property keyed by the channel type name renames the type shown in channel descriptions.
	 */
	private static String getChannelType(IChannel channel) {
		String channelType = channel.getChannelDescription().getChannelTypeDescription().getChannelType().name();
		if (legacyParameters.containsKey(channelType)) {
			channelType = legacyParameters.getProperty(channelType, channelType);
		}

		return channelType;
	}

	/**
	 * Optional per-parameter overrides keyed "<typeName>.<name>.TabOrder", ".Unit" and ".Control";
	 * a TabOrder value that is not an integer throws NumberFormatException.
	 */
	private static void fillLegacyParameter(AbstractParameter abstractParameter,
			ParameterDescription parameterDescription, String typeName) {
		String tabOrderValue = legacyParameters.getProperty(String.format("%s.%s.TabOrder", typeName,
				abstractParameter.getName()));
		if (tabOrderValue != null) {
			parameterDescription.setTabOrder(Integer.parseInt(tabOrderValue));
		}
		String unitValue = legacyParameters.getProperty(String.format("%s.%s.Unit", typeName,
				abstractParameter.getName()));
		if (unitValue != null) {
			parameterDescription.setUnit(unitValue);
		}
		String controlValue = legacyParameters.getProperty(String.format("%s.%s.Control", typeName,
				abstractParameter.getName()));
		if (controlValue != null) {
			parameterDescription.setControl(controlValue);
		}
	}

	/**
	 * Affects every legacy address produced and resolved after the call.
	 */
	public static synchronized void setAddressPrefix(String prefix) {
		addressPrefix = prefix;
	}

	/**
	 * Keeps the passed Properties object itself, so later changes made to it by the caller are
	 * seen by every lookup here.
	 */
	public static synchronized void setLegacyParameters(Properties legacyParameters) {
		DeviceUtil.legacyParameters = legacyParameters;
	}

	/**
	 * Switches enum conversion in both convertParameterValue methods for all later calls.
	 */
	public static synchronized void setReplaceEnumValueWithOrdinal(boolean replaceEnumValueWithOrdinal) {
		DeviceUtil.replaceEnumValueWithOrdinal = replaceEnumValueWithOrdinal;
	}

	/**
	 * Accepts a device ID or a legacy address, resolves it with getDeviceID and never returns
	 * null: a missing entry throws DeviceNotFoundException.
	 */
	public static IDevice getDevice(String deviceID, Vertx vertx) throws DeviceNotFoundException {
		String devID = getDeviceID(deviceID, vertx);
		IDevice dev = (IDevice) vertx.sharedData().getLocalMap("devicemanagement.hmip.devices").get(devID);
		if (dev == null) {
			throw new DeviceNotFoundException();
		}

		return dev;
	}

	public static boolean isDeviceNonPermanentListener(String deviceID, Vertx vertx) throws DeviceNotFoundException {
		IDevice dev = getDevice(deviceID, vertx);
		return dev.getListenerMode().isNonPermanentListener();
	}

	/**
	 * Smoke detectors are recognised by the description type "SD", the same test that the
	 * ALL_SMOKE_DETECTORS mapping uses.
	 */
	public static boolean isDeviceSmokeDetector(String deviceID, Vertx vertx) throws DeviceNotFoundException {
		IDevice dev = getDevice(deviceID, vertx);
		return dev.getDeviceType().getDeviceDescription().getType().equals("SD");
	}

	/**
	 * Validates a batch of device addresses: each must be a device address of a
	 * PERMANENT_LISTENER_WIRED device with the same type ID as the first, and an HMIPDevice. The
	 * first failure throws an RpcRemoteException with code -1, or DeviceNotFoundException for an
	 * unknown device. Returns true when every entry passes, including for an empty array.
	 */
	public static boolean updateWiredDevices(String[] devices, Vertx vertx) throws DeviceNotFoundException {

		// check if all devices are permanent listener wired
		// and are of the same type
		List<IDevice> devs = new LinkedList<>();
		int firstDevTypeId = 0;
		boolean firstDev = true;
		for (String device : devices) {
			if (!isDevice(device)) {
				throw NotificationUtil.getDeviceExpectedException();
			}
			IDevice dev = getDevice(device, vertx);
			if (!ListenerMode.PERMANENT_LISTENER_WIRED.equals(dev.getListenerMode())) {
				String message = "Wrong device type. Only devices HmIP Wired devices (HmIPW) are supported.";

				throw new RpcRemoteException(message, message, -1);
			}
			// The first device's type ID is the reference that every later device is compared
			// with.
			if (firstDev) {
				firstDevTypeId = dev.getDeviceType().getId();
				firstDev = false;
			} else if (firstDevTypeId != dev.getDeviceType().getId()) {
				String message = "Different device types detected. All must be of same device type.";

				throw new RpcRemoteException(message, message, -1);
			}

			if (!(dev instanceof HMIPDevice)) {
				String message = "Internal error: Device not an HMIPDevice";

				throw new RpcRemoteException(message, message, -1);
			}

			HMIPDevice hmIPDevice = (HMIPDevice) dev;

			if (!HMIPDeviceFirmwareUpdateState.UP_TO_DATE.equals(hmIPDevice.getUpdateState())) {
				// pending updates are not rejected
			}
			devs.add(dev);
		}

		return true;
	}
}
