package de.eq3.cbcs.server.core.vertx.dto.otau;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUCommandType;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUDeviceTypeCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUGenericDeviceCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUGenericDeviceFrameDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUNotificationType;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUTransactionPendingDoUpdateDeviceEventDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUDeviceAbortedHandlerResponse;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUHandlerResponseCode;

import io.vertx.core.json.JsonObject;

import org.junit.Test;

/**
 * The OTAU DTOs read back what they wrote, as the event bus carries them (JSON text).
 */
public class OTAUDTOTest {

	private static JsonObject wire(JsonObject json) {
		return new JsonObject(json.encode());
	}

	@Test
	public void roundTrips() {
		OTAUGenericDeviceCommandDTO command = new OTAUGenericDeviceCommandDTO();
		command.init(wire(new OTAUGenericDeviceCommandDTO(OTAUCommandType.FIRMWARE_UPDATE_COMMAND_START_UPDATE, "AP", "DEV", "legacy", 7).toJson()));
		assertEquals(OTAUCommandType.FIRMWARE_UPDATE_COMMAND_START_UPDATE, command.getCommandType());
		assertEquals("AP|DEV|legacy|7", command.getAccessPointId() + "|" + command.getDeviceId() + "|" + command.getCallerId() + "|" + command.getRequestId());

		OTAUDeviceTypeCommandDTO type = new OTAUDeviceTypeCommandDTO();
		type.init(wire(new OTAUDeviceTypeCommandDTO(new DeviceTypeMapKey(0x1234, 0x56)).toJson()));
		assertEquals(new DeviceTypeMapKey(0x1234, 0x56), type.getDeviceType());

		OTAUGenericDeviceFrameDTO frame = new OTAUGenericDeviceFrameDTO();
		frame.init(wire(new OTAUGenericDeviceFrameDTO(OTAUNotificationType.FIRMWARE_UPDATE_OTAU_FRAME_EVENT, "AP", "DEV", new byte[] { 1, -2 }).toJson()));
		assertEquals(OTAUNotificationType.FIRMWARE_UPDATE_OTAU_FRAME_EVENT, frame.getNotificationType());
		assertEquals("AP|DEV", frame.getAccessPointId() + "|" + frame.getDeviceId());
		assertArrayEquals(new byte[] { 1, -2 }, frame.getFrameData());

		OTAUTransactionPendingDoUpdateDeviceEventDTO pending = new OTAUTransactionPendingDoUpdateDeviceEventDTO();
		pending.init(wire(new OTAUTransactionPendingDoUpdateDeviceEventDTO("DEV").toJson()));
		assertEquals(OTAUNotificationType.FIRMWARE_UPDATE_TRANSACTION_PENDING_DO_UPDATE_DEVICE_EVENT, pending.getNotificationType());
		assertEquals("DEV", pending.getDeviceId());

		OTAUDeviceAbortedHandlerResponse aborted = new OTAUDeviceAbortedHandlerResponse();
		aborted.init(wire(new OTAUDeviceAbortedHandlerResponse("5", "DEV").toJson()));
		assertEquals(OTAUHandlerResponseCode.DEVICE_ABORTED, aborted.getHandlerResponseCode());
		assertEquals("5|DEV", aborted.getHandlerId() + "|" + aborted.getDeviceID());
	}
}
