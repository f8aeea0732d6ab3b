/*
 * Maps each notification type to a constructor reference of the DTO class that decodes it, so a
 * reader can take "notification.type", pick the constant and call init on the fresh DTO it yields.
 * Several types share one class: RECEIVED_STATUS_DATA, RECEIVED_ACCESS_POINT_STATUS_DATA and
 * RESPONSE_CONFIG_DATA all use DeviceChannelValuesNotificationDTO.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.function.Supplier;

/** Types of the notifications on {@code backend.notification.hmip}, each with the DTO class that carries it. */
public enum BackendNotificationType {

	UNKNOWN(BaseNotificationDTO::new),
	CENTRAL_DEVICE_COMMAND(CentralDeviceCommandNotificationDTO::new),
	DEVICE_EXCLUDED(DeviceNotificationDTO::new),
	DEVICE_INCLUDED(AccessPointDevicesNotificationDTO::new),
	DEVICE_REINCLUDED(AccessPointDevicesNotificationDTO::new),
	DEVICE_INCLUSION_REJECTED(DeviceNotificationDTO::new),
	RECEIVED_STATUS_DATA(DeviceChannelValuesNotificationDTO::new),
	RECEIVED_STATUS_DATA_TRANSACTION(DeviceChannelsValuesNotificationDTO::new),
	RECEIVED_ACCESS_POINT_STATUS_DATA(DeviceChannelValuesNotificationDTO::new),
	DEVICE_CONFIGURATION_PENDING_CHANGED(DeviceConfigurationPendingNotificationDTO::new),
	DEVICE_READY_FOR_UPDATE(AccessPointDevicesNotificationDTO::new),
	DEVICE_UPDATE_STATE_CHANGED(DeviceUpdateStateNotificationDTO::new),
	DUTY_CYCLE_EVENT(AccessPointDutyCycleNotificationDTO::new),
	RESPONSE_CONFIG_DATA(DeviceChannelValuesNotificationDTO::new),
	RESPONSE_LINK_LIST(DeviceChannelLinksNotificationDTO::new),
	RESPONSE_NAK(AccessPointNotificationDTO::new),
	INVALID_CHANNEL(AccessPointNotificationDTO::new),
	TRANSMISSION_PENDING(AccessPointNotificationDTO::new),
	UNKNOWN_DEVICE(AccessPointNotificationDTO::new);

	private final Supplier<INotificationDTO> factory;

	BackendNotificationType(Supplier<INotificationDTO> factory) {
		this.factory = factory;
	}

	/** A fresh, empty DTO of the class that carries this type (fill it with init). */
	public INotificationDTO getNotificationDTO() {
		// Each call builds a new instance whose type is the base default UNKNOWN until init reads
		// "notification.type"; the factory alone does not stamp this constant on the DTO.
		return factory.get();
	}
}
