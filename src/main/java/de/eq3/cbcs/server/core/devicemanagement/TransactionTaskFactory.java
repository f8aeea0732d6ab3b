package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicedescription.ConfigurationDescription;
import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.devicemanagement.IChannel;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.devicemanagement.LinkState;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.AddLinkPartnerCommand;
import de.eq3.cbcs.hmipcommand.ICallbackTask;
import de.eq3.cbcs.hmipcommand.RemoveLinkPartnerCommand;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.hmipcommand.SendFrameOnOtauIntervalCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.ChannelFrame;
import de.eq3.cbcs.protocol.hmip.application.ConfigurationFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionAcceptFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.NetworkManagementFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.NetworkManagementHeader;
import de.eq3.cbcs.server.core.vertx.AccessPointCleanupSubsystem;
import de.eq3.cbcs.server.core.vertx.VertxNotificationUtil;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDevicesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelLinksNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceConfigurationPendingNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceUpdateStateNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDescDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceTypeDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.LinkPartnerDTO;

import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Builds the transactions of the access point: their frames, the radio module commands, and a last ICallbackTask that
 * stores what the device confirmed and answers the caller (callerId, requestId) on backend.notification.hmip.
 */
public class TransactionTaskFactory {

	/** What a link transaction changed on the device */
	public enum LinkChange {
		ADDED, REMOVED, CONFIGURED
	}

	/**
	 * Removes a device from the network: exclusion frame, removal from the radio module's link partners, then an included
	 * device is reported DEVICE_EXCLUDED (AccessPointCleanupSubsystem then forgets it), one that never was (a rejected
	 * one, which does not answer the frame) is forgotten at once.
	 */
	public static Transaction createExcludeTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, boolean included,
			String callerId, int requestId) throws InvalidParameterLengthException {
		byte[] address = ByteArrayUtils.getBytes(device.getAddress());
		NetworkManagementFrame exclusion = new NetworkManagementFrame(new NetworkManagementHeader(HomeMaticIPFrameType.HMIP_NM_EXCLUSION,
				included ? MacHeader.FLAG_ANSWER_REQUESTED : 0, new byte[3], address));
		ICallbackTask done = v -> {
			if (included) {
				v.eventBus().publish("backend.notification.hmip", new DeviceNotificationDTO(accessPoint.getID(), device.getID(), callerId,
						requestId, BackendNotificationType.DEVICE_EXCLUDED).toJson());
			} else {
				AccessPointCleanupSubsystem.removeDevice(v, accessPoint, device.getID());
			}
		};
		return transaction(device, callerId, requestId, new SendFrameCommand(exclusion, device.getListenerMode(), included),
				new RemoveLinkPartnerCommand(address), done);
	}

	/**
	 * Accepts a joining device: the accept frame, the device as link partner of the radio module (router 000000 when
	 * none), then the device is INCLUDED (or re-included), saved and reported DEVICE_INCLUDED / DEVICE_REINCLUDED.
	 */
	public static Transaction createInclusionAcceptTransaction(byte[] newAddress, int operationMode, DeviceInclusionAcceptFrame frame,
			IDevice device, String callerId, byte[] routerAddress) throws InvalidParameterLengthException {
		ICallbackTask included = vertx -> {
			BackendNotificationType type = device.getInclusionState() == InclusionState.REINCLUDE_ACCEPTED
					? BackendNotificationType.DEVICE_REINCLUDED : BackendNotificationType.DEVICE_INCLUDED;
			device.setInclusionState(InclusionState.INCLUDED);
			saveDevice(vertx, device);
			vertx.eventBus().publish("backend.notification.hmip", new AccessPointDevicesNotificationDTO(device.getAccessPoint().getID(),
					callerId, -1, type, Collections.singletonList(createDeviceDTO(device))).toJson());
		};
		return transaction(TransactionPriority.AS_SOON_AS_POSSIBLE, device, callerId, -1, new SendFrameCommand(frame, device.getListenerMode()),
				new AddLinkPartnerCommand(newAddress, operationMode, routerAddress), included);
	}

	/**
	 * Tells a newly included device its route (route response frame with the router address, 000000: direct).
	 */
	public static Transaction createUnsolicitedRouteResponseTransaction(IDevice device, int operationMode, String callerId,
			byte[] routerAddress) throws InvalidParameterLengthException {
		NetworkManagementFrame frame = new NetworkManagementFrame(new NetworkManagementHeader(HomeMaticIPFrameType.HMIP_RM_ROUTE_RESPONSE, 0,
				new byte[3], ByteArrayUtils.getBytes(device.getAddress())), routerAddress == null ? new byte[3] : routerAddress);
		return transaction(TransactionPriority.AS_SOON_AS_POSSIBLE, device, callerId, -1,
				new SendFrameCommand(frame, device.getListenerMode(), false));
	}

	public static Transaction createCreateLinkTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex,
			IDevice partner, int partnerChannelIndex, String callerId, int requestId, LinkState state) {
		return createLinkTransaction(accessPoint, device, channelIndex, partner.getID(), partner.getAddress(), partnerChannelIndex,
				LinkChange.ADDED, callerId, requestId);
	}

	public static Transaction createRemoveLinkTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex,
			LinkPartner partner, String callerId, int requestId) {
		return createLinkTransaction(accessPoint, device, channelIndex, partner.getLinkPartnerID(), partner.getAddress(),
				partner.getChannelIndex(), LinkChange.REMOVED, callerId, requestId);
	}

	public static Transaction createCreateCentralDeviceLinkTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device,
			int channelIndex, int centralChannelIndex, String callerId, int requestId, LinkState state) {
		return createLinkTransaction(accessPoint, device, channelIndex, "CENTRAL_DEVICE", accessPoint.getAddress(), centralChannelIndex,
				LinkChange.ADDED, callerId, requestId);
	}

	public static Transaction createRemoveCentralDeviceLinkTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device,
			int channelIndex, int centralChannelIndex, String callerId, int requestId) {
		return createLinkTransaction(accessPoint, device, channelIndex, "CENTRAL_DEVICE", accessPoint.getAddress(), centralChannelIndex,
				LinkChange.REMOVED, callerId, requestId);
	}

	private static Transaction createLinkTransaction(ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex, String partnerId,
			String partnerAddress, int partnerChannelIndex, LinkChange change, String callerId, int requestId) {
		HomeMaticIPFrameType type = change == LinkChange.ADDED ? HomeMaticIPFrameType.HMIP_APP_LINK_ADD : HomeMaticIPFrameType.HMIP_APP_LINK_REMOVE;
		ChannelFrame frame = new ChannelFrame(createHeader(accessPoint, device, type), channelIndex, ByteArrayUtils.getBytes(partnerAddress),
				partnerChannelIndex);
		return transaction(device, callerId, requestId, new SendFrameCommand(frame, device.getListenerMode()),
				createLinkChangedTask(accessPoint, device, channelIndex, partnerId, partnerChannelIndex, change, callerId, requestId));
	}

	/**
	 * @return the task that ends a link change the device confirmed: the partner's pending state is settled (a removed
	 *         partner leaves the channel; ADDED/CONFIGURED leave the other half of TO_BE_ADDED_AND_CONFIGURED pending), the
	 *         configuration pending state is reported, the device saved and the caller gets RESPONSE_CONFIG_DATA with the
	 *         link's values
	 */
	public static ICallbackTask createLinkChangedTask(ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex, String partnerId,
			int partnerChannelIndex, LinkChange change, String callerId, int requestId) {
		return vertx -> {
			IChannel channel = device.getChannel(channelIndex);
			LinkPartner partner = channel.getLinkPartner(partnerId, partnerChannelIndex);
			Map<String, Object> values = new HashMap<>();
			if (partner != null && change == LinkChange.REMOVED) {
				channel.getLinkPartners().remove(partner);
			} else if (partner != null) {
				if (partner.getState() == LinkState.TO_BE_ADDED_AND_CONFIGURED) {
					partner.setState(change == LinkChange.ADDED ? LinkState.TO_BE_CONFIGURED : LinkState.TO_BE_ADDED);
				} else {
					partner.setState(null);
				}
				values.putAll(partner.getValues());
			}
			device.updateLinkConfigPending();
			vertx.eventBus().publish("backend.notification.hmip", new DeviceConfigurationPendingNotificationDTO(accessPoint.getID(),
					device.getID(), "event", -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED,
					device.isAnyConfigurationTransmissionPending()).toJson());
			VertxNotificationUtil.createAndSendConfigPending(vertx, device);
			saveDevice(vertx, device);
			vertx.eventBus().publish("backend.notification.hmip", new DeviceChannelValuesNotificationDTO(accessPoint.getID(), device.getID(),
					channelIndex, callerId, requestId, BackendNotificationType.RESPONSE_CONFIG_DATA, values).toJson());
		};
	}

	/**
	 * Asks a channel for its links; the caller gets RESPONSE_LINK_LIST with the channel's link partners.
	 */
	public static Transaction createRequestLinksTransaction(ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex,
			String callerId, int requestId, byte startIndex) {
		ChannelFrame frame = new ChannelFrame(createHeader(accessPoint, device, HomeMaticIPFrameType.HMIP_APP_LINK_LIST_REQUEST), channelIndex,
				new byte[3], startIndex & 0xFF);
		ICallbackTask answer = vertx -> vertx.eventBus().publish("backend.notification.hmip", new DeviceChannelLinksNotificationDTO(
				accessPoint.getID(), device.getID(), channelIndex, callerId, requestId, BackendNotificationType.RESPONSE_LINK_LIST,
				device.getChannel(channelIndex).getLinkPartners().stream()
						.map(partner -> new LinkPartnerDTO(partner.getLinkPartnerID(), partner.getChannelIndex())).collect(Collectors.toList()))
				.toJson());
		return transaction(device, callerId, requestId, new SendFrameCommand(frame, device.getListenerMode()), answer);
	}

	/**
	 * An OTAU frame to its devices (background priority), on the OTAU interval for devices that do not always listen; the
	 * caller gets DEVICE_UPDATE_STATE_CHANGED with the (first) device's update states when it was delivered.
	 */
	public static Transaction createNewOTAUTransaction(IAccessPoint accessPoint, OTAUFrame frame, String callerId, int requestId,
			List<IDevice> devices) {
		boolean answer = frame.getHeader().isFlagSet(MacHeader.FLAG_ANSWER_REQUESTED);
		SendFrameCommand send = frame.getListenerMode().isNonPermanentListener()
				? new SendFrameOnOtauIntervalCommand(frame, frame.getListenerMode(), answer)
				: new SendFrameCommand(frame, frame.getListenerMode(), answer);
		ICallbackTask delivered = vertx -> {
			HMIPDevice device = devices.isEmpty() ? null : (HMIPDevice) devices.get(0);
			vertx.eventBus().publish("backend.notification.hmip", new DeviceUpdateStateNotificationDTO(accessPoint.getID(),
					device == null ? null : device.getID(), callerId, requestId, BackendNotificationType.DEVICE_UPDATE_STATE_CHANGED,
					device == null ? null : device.getUpdateState().name(), device == null ? null : device.getLiveUpdateState().name())
					.toJson());
		};
		return new Transaction(new ArrayList<>(Arrays.asList(send, delivered)), TransactionPriority.BACKGROUND, callerId, requestId, devices);
	}

	/**
	 * A frame writing the complete configuration of a channel (partner address 000000) or of one of its links: each
	 * parameter of the description with its value, its default where the values have none.
	 */
	public static ConfigurationFrame createConfigurationFrame(ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex,
			byte[] partnerAddress, int partnerChannelIndex, ConfigurationDescription description, Map<String, Object> values)
			throws ConversionException {
		ConfigurationFrame frame = new ConfigurationFrame(createHeader(accessPoint, device, HomeMaticIPFrameType.HMIP_APP_CONFIGURATION),
				channelIndex, partnerAddress, partnerChannelIndex);
		for (Map.Entry<String, Object> value : withDefaults(description, values).entrySet()) {
			frame.put(description.getParameter(value.getKey()), value.getValue());
		}
		return frame;
	}

	/**
	 * @return the values of the parameters of the description, their defaults where the values have none (parameters
	 *         with neither are left out)
	 */
	public static Map<String, Object> withDefaults(ConfigurationDescription description, Map<String, Object> values) {
		Map<String, Object> result = new HashMap<>();
		if (description != null) {
			for (ConfigurationParameter parameter : description.getParameters()) {
				Object value = values.containsKey(parameter.getName()) ? values.get(parameter.getName()) : parameter.getDefaultValue();
				if (value != null) {
					result.put(parameter.getName(), value);
				}
			}
		}
		return result;
	}

	/**
	 * @return the header of an application frame to the device that requests its answer
	 */
	public static ApplicationHeader createHeader(ShareableHMIPAccessPoint accessPoint, IDevice device, HomeMaticIPFrameType type) {
		return new ApplicationHeader(type, MacHeader.FLAG_ANSWER_REQUESTED, new byte[3], ByteArrayUtils.getBytes(device.getAddress()),
				accessPoint.getApplicationSequenceNumber());
	}

	/**
	 * @return a transaction of the tasks for the device, with the priority of its listener mode
	 */
	public static Transaction transaction(IDevice device, String callerId, int requestId, Object... tasks) {
		return transaction(TransactionPriority.getByListenerMode(device.getListenerMode()), device, callerId, requestId, tasks);
	}

	public static Transaction transaction(TransactionPriority priority, IDevice device, String callerId, int requestId, Object... tasks) {
		return new Transaction(new ArrayList<>(Arrays.asList(tasks)), priority, callerId, requestId,
				new ArrayList<>(Collections.singletonList(device)));
	}

	/**
	 * Queues the transaction and wakes the writer of the access point if it was idle.
	 */
	public static void start(Vertx vertx, ShareableHMIPAccessPoint accessPoint, Transaction transaction) {
		if (accessPoint.getTransactionManager().addTransaction(transaction)) {
			vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
		}
	}

	public static void saveDevice(Vertx vertx, IDevice device) {
		vertx.eventBus().send("persistence.hmip",
				new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE, device.getID()).toJson());
	}

	private static DeviceDTO createDeviceDTO(IDevice device) {
		return new DeviceDTO(device.getID(),
				new DeviceTypeDTO(device.getDeviceType().getLabel(), device.getDeviceType().getId(), device.getDeviceType().getManufacturerCode(),
						device.getDeviceType().isUpdatable(), device.getDeviceDescription().getType()),
				new DeviceDescDTO(device.getDeviceDescription().getId(), device.getDeviceDescription().getType(),
						device.getDeviceDescription().getDescription(), device.getDeviceDescription().getVersion()),
				device.getFirmwareVersion(), device.getAvailableFirmwareVersion(), device.getInclusionState().name(),
				device.getUpdateState().name());
	}
}
