/*
 * Checks that configuration parameters from ConfigurationParameterFactory write their raw values
 * to the right bytes and bits of a parameter list, read back through their type converters, and
 * refuse values that cannot be encoded. Several parameters share one list array, so each assertion
 * also shows that a later encode leaves an earlier parameter's bits alone. Some raw values checked
 * on the bytes, such as 6 for SATURDAY, are confirmed by the matching toLogical call.
 */
package de.eq3.cbcs.devicedescription;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.eq3.cbcs.devicedescription.channelspecification.ConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.ConversionException;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToSignedInteger;
import org.junit.Test;

/**
 * The list places and raw values of configuration parameters as their factories define them.
 */
public class ConfigurationParameterTest {

	/**
	 * Looks a parameter up by name and variant in the factory's shared list.
	 */
	private static ConfigurationParameter get(String name, String variant) {
		return ConfigurationParameterFactory.getConfigurationParameterList().get(new ParameterMapKey(name, variant));
	}

	/**
	 * Encodes into a fresh 32-byte list, so a refused value never touches the list a test is
	 * checking.
	 */
	private static void assertRefused(ConfigurationParameter parameter, Object value) {
		try {
			parameter.encode(new byte[32], value);
			fail(value + " accepted");
		} catch (ConversionException expected) {
		}
	}

	@Test
	public void climateParametersShareBytesAndRoundTrip() throws Exception {
		byte[] list = new byte[32];
		get("TEMPERATURE_COMFORT", "default").encode(list, 22.5);
		get("TEMPERATURE_OFFSET", "default").encode(list, 2.0);
		get("SHOW_HUMIDITY", "default").encode(list, true);
		get("DECALCIFICATION_WEEKDAY", "default").encode(list, "SATURDAY");
		get("VALVE_OFFSET", "default").encode(list, 0.5);
		get("ADAPTIVE_REGULATION", "default").encode(list, "ACTIVE");
		get("OPTIMUM_START_STOP", "default").encode(list, true);
		get("BOOST_TIME_PERIOD", "default").encode(list, 30);
		get("TEMPERATUREFALL_VALUE", "default").encode(list, 2.5);
		get("TEMPERATUREFALL_MODUS", "default").encode(list, "AKTIV");

		assertEquals(45, list[3]); // 22.5 * 2, 6 bits
		assertEquals(0x40 | 11, list[12]); // SHOW_HUMIDITY bit 6, offset 2.0 * 2 + 7 in bits 0-3
		// DECALCIFICATION_WEEKDAY writes SATURDAY as raw 6, the value its converter turns back
		// into "SATURDAY".
		assertEquals(6, list[10]);
		assertEquals(100, list[14]); // 0.5 * 200, whole byte
		// ACTIVE is raw 2 shifted up one bit, with bit 0 also set: 2 << 1 | 1 = 5.
		assertEquals(2 << 1 | 1, list[17]);
		// The mask is needed because 6 << 5 = 192 is stored as the signed byte -64.
		assertEquals(6 << 5, list[13] & 0xFF); // 30 * 0.2 in bits 5-7
		// AKTIV is raw 4 in bits 5-7 with 25 below it, giving 153, which is also negative as a
		// signed byte.
		assertEquals(4 << 5 | 25, list[8] & 0xFF); // 2.5 * 10 in bits 0-4, AKTIV in bits 5-7
		assertEquals(2.0, get("TEMPERATURE_OFFSET", "default").getTypeConverter().toLogical(11));
		assertEquals("SATURDAY", get("DECALCIFICATION_WEEKDAY", "default").getTypeConverter().toLogical(6));
		assertEquals("ACTIVE", get("ADAPTIVE_REGULATION", "default").getTypeConverter().toLogical(2));
		assertEquals(30, get("BOOST_TIME_PERIOD", "default").getTypeConverter().toLogical(6));
		// Raw 0 decodes as (0 - 7) / 2 = -3.5, the lowest offset, just as raw 11 gives (11 - 7) /
		// 2 = 2.0.
		assertEquals(-3.5, get("TEMPERATURE_OFFSET", "default").getTypeConverter().toLogical(0));

		assertRefused(get("TEMPERATURE_COMFORT", "default"), 40.0); // 80 does not fit 6 bits
		assertRefused(get("DECALCIFICATION_WEEKDAY", "default"), "FUNDAY");
		// An Integer is not accepted for a boolean parameter.
		assertRefused(get("SHOW_HUMIDITY", "default"), 1);
	}

	@Test
	public void calendarEntriesFollowEachOther() throws Exception {
		byte[] list = new byte[80];
		get("01_WP_CONDITION", "switch").encode(list, "ASTRO_IF_BEFORE_FIXED");
		get("01_WP_FIXED_HOUR", "switch").encode(list, 21);
		get("01_WP_ASTRO_TYPE", "switch").encode(list, "SUNSET");
		get("01_WP_FIXED_MINUTE", "switch").encode(list, 45);
		get("01_WP_ASTRO_OFFSET", "switch").encode(list, -30);
		get("01_WP_TARGET_CHANNELS", "switch").encode(list, 0x010203);
		get("01_WP_LEVEL", "switch").encode(list, 1.0);
		get("01_WP_DURATION_BASE", "switch").encode(list, "M_1");
		get("01_WP_DURATION_FACTOR", "switch").encode(list, 15);
		get("02_WP_WEEKDAY", "switch").encode(list, 0x41);

		// Byte 1 is raw 3 in bits 5-7 with 21 below it. Byte 2 is 1 in bits 6-7 with 45 below it.
		// Byte 3 is -30 as the unsigned byte 226 (0xE2). Bytes 4-6 hold 0x010203 high byte first.
		// Byte 7 is level 1.0 as 200, and byte 8 is raw 4 with 15 below it. The second entry's
		// weekday lands at byte 9, right after the first entry.
		assertArrayEquals(new byte[] { 0, 3 << 5 | 21, 1 << 6 | 45, (byte) 0xE2, 1, 2, 3, (byte) 200, (byte) (4 << 5 | 15), 0x41 },
				java.util.Arrays.copyOf(list, 10));
		assertEquals(-30, get("01_WP_ASTRO_OFFSET", "switch").getTypeConverter().toLogical(0xE2));
		assertEquals(0x010203, get("01_WP_TARGET_CHANNELS", "switch").getTypeConverter().toLogical(0x010203));
		assertEquals("ASTRO_IF_BEFORE_FIXED", get("01_WP_CONDITION", "switch").getTypeConverter().toLogical(3));
		assertEquals(15, get("01_WP_DURATION_FACTOR", "switch").getTypeConverter().toLogical(15));
		// 128 is above the signed 8-bit range, whose top value 127 decodes from 0x7F below.
		assertRefused(get("01_WP_ASTRO_OFFSET", "switch"), 128);
		assertEquals(127, new IntegerToSignedInteger(1.0, 0.0, 8).toLogical(0x7F));
	}

	@Test(expected = NoSuchTypeConverterException.class)
	public void stringWithoutConverterIsRefused() throws Exception {
		// A STRING logical value on an INTEGER physical value with a null converter fails at
		// construction.
		new ConfigurationParameter("NAME", LogicalType.STRING, PhysicalType.INTEGER, new IOOperations(IOOperations.READ),
				null, 1, 0, 0, 1, 0, "", "", "");
	}
}
