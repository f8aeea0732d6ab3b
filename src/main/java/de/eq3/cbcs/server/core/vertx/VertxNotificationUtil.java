/*
 * Refreshes a device's CONFIG_PENDING state on channel 0 and publishes it to
 * "backend.notification.hmip". The two-argument overload reads the two notification flags from
 * service properties, defaulting to atomic on and transaction off, then delegates. The flags
 * decide whether a per-channel notification, a transaction notification, both or neither is
 * published.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicedescription.StateParameter;
import de.eq3.cbcs.devicemanagement.IChannel;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelsValuesNotificationDTO;

import io.vertx.core.Vertx;

import java.util.HashMap;

public class VertxNotificationUtil {
	
	public static void createAndSendConfigPending(Vertx vertx, IDevice device)
	{
		Boolean notifyChannelStatusAtomic = Boolean.parseBoolean(
				ServiceProperties.get("Notify.Channel.Status.Atomic", "true"));
	
		
		Boolean notifyChannelStatusTransaction = Boolean.parseBoolean(
				ServiceProperties.get("Notify.Channel.Status.Transaction", "false"));
		
		
		createAndSendConfigPending(vertx, device, notifyChannelStatusAtomic, notifyChannelStatusTransaction);
	}
	
	public static void createAndSendConfigPending(Vertx vertx, IDevice device, boolean notifyChannelStatusAtomic, boolean notifyChannelStatusTransaction)
	{
		// The device must have a channel 0, since its result is dereferenced without a null check.
		IChannel channel0 = device.getChannel(0);
		StateParameter configPendingParameter = channel0.getStateParameter("CONFIG_PENDING");

		// The stored value is updated only when the channel defines the parameter, but the
		// notification below is still built either way.
		if(configPendingParameter != null)
		{
			channel0.setParameterValue("CONFIG_PENDING", System.currentTimeMillis(), device.isAnyConfigurationTransmissionPending());
		}

		HashMap<String,Object> changesStatusValues = new HashMap<String, Object>();
		// The map always holds exactly this one entry, so only the two flags decide what is
		// published.
		changesStatusValues.put("CONFIG_PENDING", device.isAnyConfigurationTransmissionPending());
		
		if(changesStatusValues.size() > 0 && notifyChannelStatusAtomic)
		{
			DeviceChannelValuesNotificationDTO notification = new DeviceChannelValuesNotificationDTO(device.getAccessPoint().getID(),
	 				device.getID(), 0, "event", -1, BackendNotificationType.RECEIVED_STATUS_DATA, changesStatusValues);
		
			// With both flags true the same change is published twice, once per notification type,
			// each for channel 0 with the fixed "event" and -1 arguments.
			vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
		}
		if(changesStatusValues.size() > 0 && notifyChannelStatusTransaction)
		{
			DeviceChannelsValuesNotificationDTO notification = new DeviceChannelsValuesNotificationDTO(device.getAccessPoint().getID(),
	 				device.getID(), 0, "event", -1, BackendNotificationType.RECEIVED_STATUS_DATA_TRANSACTION, changesStatusValues);
		
			vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
		}
	}
	
}
