/*
 * Each message body is parsed into the deviant-address DTO so that commands with or without a
 * deviant address can be read the same way. The device comes from DeviceUtil and the channel from
 * the DTO's index. The values are then completed and forwarded.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.devicemanagement.IChannel;
import de.eq3.cbcs.devicemanagement.IParameterValue;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelValuesCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelValuesDeviantAddressCommandDTO;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.json.JsonObject;

/**
 * Consumes QUEUE_LEGACY_BLIND_LEVEL_CORRECTION: a blind channel's set command that carries only one of LEVEL and
 * LEVEL_2 gets the other from the channel's current values (when it has one), then goes to "backend.command.hmip"
 * as DEVICE_VALUE_SET, or as DEVICE_VALUE_SET_DEVIANT_ADDRESS when it has a deviant address.
 */
public class BlindLevelCorrectionHandler extends AbstractVerticle {

	private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(BlindLevelCorrectionHandler.class);

	@Override
	public void start() throws Exception {
		super.start();
		vertx.eventBus().<JsonObject>consumer("QUEUE_LEGACY_BLIND_LEVEL_CORRECTION", message -> {
			// A command without a deviant address is still parsed here. It is rebuilt as a plain
			// DTO only at the end.
			DeviceChannelValuesDeviantAddressCommandDTO command = new DeviceChannelValuesDeviantAddressCommandDTO();
			command.init(message.body());
			try {
				IChannel channel = DeviceUtil.getDevice(command.getDeviceId(), vertx).getChannel(command.getChannelIndex());
				// Example: a command that carries only LEVEL=0.5 on a channel whose current
				// LEVEL_2 is 0.8 leaves with LEVEL=0.5 and LEVEL_2=0.8.
				for (String level : new String[] {"LEVEL", "LEVEL_2"}) {
					IParameterValue current = channel.getParameterValue(level);
					// A value already in the command always wins. A level the channel has no value
					// for is left out, so the command keeps only what it carried.
					if (!command.getValues().containsKey(level) && current != null) {
						command.putDeviceParameter(level, current.getValue());
					}
				}
			} catch (DeviceNotFoundException e) {
				// For an unknown device nothing is forwarded and the message gets no reply, so the
				// set command is dropped.
				logger.warn("Blind level correction for unknown device {}", command.getDeviceId());
				return;
			}
			// With a deviant address the completed DTO is sent as it is. Otherwise a
			// DEVICE_VALUE_SET DTO is built with the same ids and the completed values.
			DeviceChannelValuesCommandDTO corrected = command.getDeviantAddress() != null ? command
					: new DeviceChannelValuesCommandDTO(command.getAccessPointId(), command.getDeviceId(), command.getChannelIndex(),
							command.getCallerId(), command.getRequestId(), BackendCommandType.DEVICE_VALUE_SET, command.getValues());
			vertx.eventBus().send("backend.command.hmip", corrected.toJson());
		});
	}
}
