/*
 * Builds device models from a type label and passes parameter values through
 * DeviceUtil.convertParameterValue, whose boolean argument sets the direction in these cases: true
 * turns an enumeration name into its ordinal, and false turns an ordinal into its name. The
 * conversion flag is static, so reset() switches it off after each test.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import static org.junit.Assert.assertEquals;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import org.junit.After;
import org.junit.Test;

/**
 * DeviceUtil's enumeration conversions on the device model: strings to ordinals and back, only when configured.
 */
public class DeviceUtilConversionTest {

	/**
	 * Every device gets the same ids; only the type label differs.
	 */
	private static IDevice device(String label) {
		return new ShareableHMIPDevice(null, "3014F711A00000000000000A", "1A2B3C", DeviceType.getDeviceType(label),
				ListenerMode.PERMANENT_LISTENER);
	}

	@After
	public void reset() {
		DeviceUtil.setReplaceEnumValueWithOrdinal(false);
	}

	@Test
	public void enumerationsBecomeOrdinalsWhenConfigured() {
		IDevice thermostat = device("HmIP-eTRV");
		// With the flag off, the name passes through unchanged.
		assertEquals("SATURDAY", DeviceUtil.convertParameterValue(thermostat, 1, "DECALCIFICATION_WEEKDAY", "SATURDAY",
				true, "MASTER"));
		DeviceUtil.setReplaceEnumValueWithOrdinal(true);
		assertEquals(6, DeviceUtil.convertParameterValue(thermostat, 1, "DECALCIFICATION_WEEKDAY", "SATURDAY", true,
				"MASTER"));
		assertEquals("SUNDAY", DeviceUtil.convertParameterValue(thermostat, 1, "DECALCIFICATION_WEEKDAY", 0, false,
				"MASTER"));
		// An ordinal with no matching name, 9, comes back as given, and so does a non-enumeration
		// value such as 21.5.
		assertEquals(9, DeviceUtil.convertParameterValue(thermostat, 1, "DECALCIFICATION_WEEKDAY", 9, false, "MASTER"));
		assertEquals(21.5, DeviceUtil.convertParameterValue(thermostat, 1, "TEMPERATURE_COMFORT", 21.5, true, "MASTER"));
		assertEquals(1, DeviceUtil.convertParameterValue(device("HmIP-SWSD"), 1, "SMOKE_DETECTOR_ALARM_STATUS",
				"PRIMARY_ALARM", true, "VALUES"));
		// With a channel address in the paramset position, the ordinal 1 still converts to S_1.
		assertEquals("S_1", DeviceUtil.convertParameterValue(device("HmIP-PS"), 3, "SHORT_ON_TIME_BASE", 1, false,
				"3014F711A00000000000000B:1"));
	}
}
