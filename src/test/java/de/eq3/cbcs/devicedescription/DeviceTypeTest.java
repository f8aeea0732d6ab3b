/*
 * Checks device types loaded by name through DeviceType.getDeviceType: their ids, channel layout,
 * link roles, state and link parameters, and where their configuration parameters come from. One
 * test covers a switch actuator whose key channel and switch channel can be linked. The other
 * checks that configuration parameters are the same instances the factory holds, and samples the
 * state converters of a thermostat and a smoke detector.
 */
package de.eq3.cbcs.devicedescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.eq3.cbcs.devicedescription.channelspecification.ConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.protocol.hmip.application.DirectExecutionDataType;
import de.eq3.cbcs.protocol.hmip.application.StatusDataType;
import java.util.List;
import org.junit.Test;

/**
 * The shipped device types as the data file defines them.
 */
public class DeviceTypeTest {

	/**
	 * Returns the type description of the channel at the given position in the device
	 * description's channel list.
	 */
	private static ChannelTypeDescription channel(DeviceType type, int index) {
		return type.getDeviceDescription().getChannelDescriptionList().get(index).getChannelTypeDescription();
	}

	@Test
	public void switchActuatorLinksKeyToSwitch() {
		DeviceType type = DeviceType.getDeviceType("HmIP-PS");
		assertEquals(1, type.getManufacturerCode());
		assertEquals(0x0106, type.getId());
		// Four entries means channel indexes 0 to 3, so channels 1 and 3 below both exist.
		assertEquals(4, type.getDeviceDescription().getChannelDescriptionList().size());
		assertEquals(LinkRole.SENDER, channel(type, 1).getLinkRole());
		ChannelTypeDescription receiver = channel(type, 3);
		assertEquals(LinkRole.RECEIVER, receiver.getLinkRole());
		// Equal link types on the sender channel 1 and the receiver channel 3 are what lets the
		// key be linked to the switch.
		assertEquals(channel(type, 1).getLinkTypes(), receiver.getLinkTypes());
		StateParameter state = receiver.getStateDescription().getParameters().get(0);
		assertEquals("STATE", state.getName());
		assertEquals(StatusDataType.BINARY_WITH_PROFILE, state.getStatusDataType());
		assertEquals(DirectExecutionDataType.LOGIC, state.getCommandDataType());
		assertEquals("SHORT_ON_TIME_BASE", receiver.getLinkConfigurationDescription().getParameters().get(0).getName());
		// A channel without configuration has a null description, not an empty one.
		assertNull(receiver.getConfigurationDescription());
		// An unknown type name gives null rather than an exception.
		assertNull(DeviceType.getDeviceType("HmIP-NONE"));
	}

	@Test
	public void configurationComesFromTheFactories() throws Exception {
		ChannelTypeDescription climate = channel(DeviceType.getDeviceType("HmIP-eTRV"), 1);
		// assertSame requires the very instance in the factory's list, not an equal copy.
		assertSame(ConfigurationParameterFactory.getConfigurationParameterList()
				.get(new ParameterMapKey("TEMPERATURE_COMFORT", "default")),
				climate.getConfigurationDescription().getParameter("TEMPERATURE_COMFORT"));
		StateParameter temperature = climate.getStateDescription().getParameters().get(0);
		assertEquals(StatusDataType.TEMPERATURE, temperature.getStatusDataType());
		// Raw 215 reads as 21.5 degrees, a factor of 0.1.
		assertEquals(21.5, temperature.getTypeConverter().toLogical(215));

		List<ConfigurationParameter> program = channel(DeviceType.getDeviceType("HmIP-PSW"), 1)
				.getConfigurationDescription().getParameters();
		// 80 configuration parameters, written as 8 × 10.
		assertEquals(8 * 10, program.size());
		assertEquals("01_WP_ASTRO_OFFSET", program.get(0).getName());

		StateParameter test = channel(DeviceType.getDeviceType("HmIP-SWSD"), 1).getStateDescription().getParameters()
				.get(1);
		assertEquals("SD", DeviceType.getDeviceType("HmIP-SWSD").getDeviceDescription().getType());
		// The second state parameter of channel 1 defaults to the text "NONE", and raw 1 reads as
		// SMOKE_TEST_OK.
		assertEquals("NONE", test.getDefaultValue());
		assertEquals("SMOKE_TEST_OK", test.getTypeConverter().toLogical(1));
	}
}
