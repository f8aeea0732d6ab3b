package de.eq3.cbcs.vertx.eventbus.dto;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelValuesCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.*;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;
import io.vertx.core.json.JsonObject;

public class EventBusDTOTest {

	private static Map<String, Object> values() {
		Map<String, Object> values = new HashMap<>();
		values.put("STATE", true);
		values.put("COUNT", 7);
		values.put("TIME", 1L << 40);
		values.put("LEVEL", 0.5);
		values.put("NAME", "x");
		values.put("DATA", new byte[] { 1, (byte) 0xFF });
		return values;
	}

	private static void assertValues(Map<String, Object> expected, Map<String, Object> actual) {
		assertEquals(expected.keySet(), actual.keySet());
		for (String key : expected.keySet()) {
			Object e = expected.get(key);
			if (e instanceof byte[]) {
				assertArrayEquals((byte[]) e, (byte[]) actual.get(key));
			} else {
				assertEquals(e, actual.get(key));
			}
		}
	}

	@Test
	public void commandValuesKeepTheirTypesThroughTheEventBusAndJsonText() {
		DeviceChannelValuesCommandDTO sent = new DeviceChannelValuesCommandDTO("AP", "DEV", 3, "legacy", 5,
				BackendCommandType.DEVICE_VALUE_SET, values());
		DeviceChannelValuesCommandDTO received = new DeviceChannelValuesCommandDTO();
		received.init(sent.toJson().copy());
		assertEquals(BackendCommandType.DEVICE_VALUE_SET, received.getCommandType());
		assertEquals("DEV", received.getDeviceId());
		assertEquals(3, received.getChannelIndex());
		assertEquals(5, received.getRequestId());
		assertValues(values(), received.getValues());
		received.init(new JsonObject(sent.toJson().encode()));
		assertArrayEquals(new byte[] { 1, (byte) 0xFF }, (byte[]) received.getDeviceParameter("DATA"));
		assertEquals(true, received.getDeviceParameter("STATE"));
	}

	@Test
	public void notificationIsReadBackAsItsTypesClassWithValues() {
		DeviceChannelsValuesNotificationDTO sent = new DeviceChannelsValuesNotificationDTO("AP", "DEV", 1, "event", -1,
				BackendNotificationType.RECEIVED_STATUS_DATA_TRANSACTION, values());
		sent.putDeviceParameter(2, "STATE", false);
		JsonObject json = sent.toJson().copy();
		INotificationDTO dto = new BaseNotificationDTO();
		dto.init(json);
		dto = dto.getNotificationType().getNotificationDTO();
		dto.init(json);
		DeviceChannelsValuesNotificationDTO received = (DeviceChannelsValuesNotificationDTO) dto;
		assertEquals("event", received.getCallerId());
		assertEquals(-1, received.getRequestId());
		assertEquals("DEV", received.getDeviceId());
		assertEquals(Arrays.asList(1, 2), Arrays.asList(received.getChannels().toArray()));
		assertEquals(false, received.getDeviceParameter(2, "STATE"));
		Map<String, Object> channel1 = new HashMap<>();
		for (String key : received.getDeviceChannelParameterKeys(1)) {
			channel1.put(key, received.getDeviceParameter(1, key));
		}
		assertValues(values(), channel1);
	}

	@Test
	public void notificationTypesGiveFreshInstancesOfTheClassesTheConsumersCast() {
		Object[][] expected = { { BackendNotificationType.DEVICE_EXCLUDED, DeviceNotificationDTO.class },
				{ BackendNotificationType.DEVICE_INCLUDED, AccessPointDevicesNotificationDTO.class },
				{ BackendNotificationType.DEVICE_REINCLUDED, AccessPointDevicesNotificationDTO.class },
				{ BackendNotificationType.RECEIVED_STATUS_DATA, DeviceChannelValuesNotificationDTO.class },
				{ BackendNotificationType.RECEIVED_ACCESS_POINT_STATUS_DATA, DeviceChannelValuesNotificationDTO.class },
				{ BackendNotificationType.RECEIVED_STATUS_DATA_TRANSACTION, DeviceChannelsValuesNotificationDTO.class },
				{ BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED, DeviceConfigurationPendingNotificationDTO.class },
				{ BackendNotificationType.CENTRAL_DEVICE_COMMAND, CentralDeviceCommandNotificationDTO.class },
				{ BackendNotificationType.DUTY_CYCLE_EVENT, AccessPointDutyCycleNotificationDTO.class },
				{ BackendNotificationType.RESPONSE_NAK, AccessPointNotificationDTO.class } };
		for (Object[] e : expected) {
			BackendNotificationType type = (BackendNotificationType) e[0];
			assertEquals(type.name(), e[1], type.getNotificationDTO().getClass());
			assertNotSame(type.getNotificationDTO(), type.getNotificationDTO());
		}
	}

	@Test
	public void keysReadDirectlyFromMessageBodies() {
		JsonObject dutyCycle = new AccessPointDutyCycleNotificationDTO("AP", "event", -1, BackendNotificationType.DUTY_CYCLE_EVENT, 12.5f)
				.toJson();
		assertEquals("AP", dutyCycle.getString("accesspoint.id"));
		assertEquals(12.5f, dutyCycle.getFloat("accesspoint.dutycycle"), 0f);
		JsonObject ready = new AccessPointDevicesNotificationDTO("AP", "event", -1, BackendNotificationType.DEVICE_READY_FOR_UPDATE,
				Collections.singletonList(new DeviceDTO("DEV", null, null, 1, 2, "INCLUDED", "READY_FOR_UPDATE"))).toJson();
		assertEquals("DEV", ready.getJsonArray("list.device").getJsonObject(0).getString("device.id"));
	}

	@Test
	public void unknownOrMissingTypeReadsAsUnknown() {
		BaseNotificationDTO dto = new BaseNotificationDTO();
		dto.init(new JsonObject().put("notification.type", "NO_SUCH_TYPE"));
		assertEquals(BackendNotificationType.UNKNOWN, dto.getNotificationType());
		dto.init(new JsonObject());
		assertEquals(BackendNotificationType.UNKNOWN, dto.getNotificationType());
		assertEquals(-1, dto.getRequestId());
	}
}
