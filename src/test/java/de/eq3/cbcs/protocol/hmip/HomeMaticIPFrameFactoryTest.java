/*
 * Builds HomeMatic IP frames of several kinds, reduces each to its used bytes and parses them with
 * HomeMaticIPFrameFactory.parseFrameData, checking field values and, for some frames, the exact
 * hex. Other tests feed hand-written hex instead: an inclusion request, and two malformed status
 * frames that must throw.
 */
package de.eq3.cbcs.protocol.hmip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.channelspecification.ConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.ChannelDataFrame;
import de.eq3.cbcs.protocol.hmip.application.ChannelFrame;
import de.eq3.cbcs.protocol.hmip.application.CommandFrame;
import de.eq3.cbcs.protocol.hmip.application.ConfigurationFrame;
import de.eq3.cbcs.protocol.hmip.application.DirectExecutionDataType;
import de.eq3.cbcs.protocol.hmip.application.StatusDataType;
import de.eq3.cbcs.protocol.hmip.application.StatusFrame;
import de.eq3.cbcs.protocol.hmip.mac.IPAddressExtensionControl;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionAcceptFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.protocol.hmip.networkmanagement.NetworkManagementHeader;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import org.junit.Test;

/**
 * Each frame the factory's layout knows parses back to the values it was built with.
 */
public class HomeMaticIPFrameFactoryTest {

	/**
	 * Three-byte addresses used as source and destination.
	 */
	private static final byte[] DEVICE = { 0x12, 0x34, 0x56 };
	private static final byte[] AP = { 0x0A, 0x1C, 0x30 };

	@SuppressWarnings("unchecked")
	private static <T extends IHomeMaticIPFrame> T roundTrip(IHomeMaticIPFrame frame) throws Exception {
		// getUsedData cuts the raw buffer down to the bytes the frame filled; the unchecked cast
		// lets the caller name the expected frame class, and a frame of another class fails with
		// ClassCastException at the assignment.
		return (T) HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getUsedData(frame.getRawFrameData()));
	}

	private static String hex(IHomeMaticIPFrame frame) throws Exception {
		return ByteArrayUtils.getHexString(ByteArrayUtils.getUsedData(frame.getRawFrameData()));
	}

	private static String zeros(int bytes) {
		// Gives the hex of n zero bytes, 2n characters long; zeros(8) is sixteen 0s.
		return ByteArrayUtils.getHexString(new byte[bytes]);
	}

	@Test
	public void statusFrame() throws Exception {
		StatusFrame status = new StatusFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_STATUS, MacHeader.FLAG_PIGGYBACK_ACK, DEVICE, AP,
				(byte) 0x2A));
		status.addEntry(3, StatusDataType.BINARY.getValue(), 1);
		status.addEntry(1, StatusDataType.TEMPERATURE.getValue(), 0xDC);
		// The whole frame is compared as hex, so a shift in any field fails here before the round
		// trip is checked.
		assertEquals("0002123456" + "0A1C30" + "022A" + "030D01" + "010000DC", ByteArrayUtils.getHexString(ByteArrayUtils.getUsedData(status.getRawFrameData())));

		StatusFrame parsed = roundTrip(status);
		assertTrue(parsed.isPiggybackAppACK());
		assertEquals(0x2A, ((ApplicationHeader) parsed.getHeader()).getApplicationSequencenumber());
		assertArrayEquals(DEVICE, parsed.getHeader().getSource());
		// Entries keep the order they were added in, so index 1 is the temperature entry.
		ChannelDataFrame.Entry temperature = parsed.getEntries().get(1);
		assertEquals(1, temperature.getChannel());
		assertEquals(StatusDataType.TEMPERATURE.getValue(), temperature.getDataType());
		assertEquals(0xDC, temperature.getRawValue());
	}

	@Test
	public void commandFrame() throws Exception {
		CommandFrame command = new CommandFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_COMMAND, MacHeader.FLAG_ANSWER_REQUESTED,
				new byte[3], DEVICE, (byte) 7));
		command.addEntry(3, DirectExecutionDataType.LOGIC.getValue(), 1);
		// Two entries for the same channel are both kept, in order.
		command.addEntry(3, DirectExecutionDataType.DURATION.getValue(), 0x1234);

		CommandFrame parsed = roundTrip(command);
		assertTrue(parsed.getHeader().isFlagSet(MacHeader.FLAG_ANSWER_REQUESTED));
		assertArrayEquals(DEVICE, parsed.getHeader().getDestination());
		assertEquals(2, parsed.getEntries().size());
		// 0x1234 needs two bytes and comes back whole in the second entry.
		assertEquals(0x1234, parsed.getEntries().get(1).getRawValue());
	}

	@Test
	public void configurationFrameKeepsEachParameterAtItsPlace() throws Exception {
		// Parameters are looked up by name under the default key of the factory's parameter list.
		ConfigurationParameter comfort = ConfigurationParameterFactory.getConfigurationParameterList()
				.get(new ParameterMapKey("TEMPERATURE_COMFORT", "default"));
		ConfigurationParameter offset = ConfigurationParameterFactory.getConfigurationParameterList()
				.get(new ParameterMapKey("TEMPERATURE_OFFSET", "default"));
		ConfigurationParameter humidity = ConfigurationParameterFactory.getConfigurationParameterList()
				.get(new ParameterMapKey("SHOW_HUMIDITY", "default"));
		ConfigurationFrame configuration = new ConfigurationFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_CONFIGURATION,
				MacHeader.FLAG_ANSWER_REQUESTED, new byte[3], DEVICE, (byte) 1), 1, new byte[3], 0);
		configuration.put(comfort, 22.5);
		configuration.put(offset, 1.5);
		configuration.put(humidity, true);

		ConfigurationFrame parsed = roundTrip(configuration);
		// offset's byte below is read from comfort's list image too.
		byte[] list = parsed.getListImage(comfort.getList());
		// 22.5 doubled is 45; only the low six bits are compared, so the byte's other bits don't
		// affect the check.
		assertEquals(45, list[comfort.getListIndex()] & 0x3F);
		// offset (1.5 * 2 + 7 in bits 0-3) and humidity (bit 6) share a byte
		assertEquals(0x40 | 10, list[offset.getListIndex()]);
	}

	@Test
	public void channelFrames() throws Exception {
		ChannelFrame link = roundTrip(new ChannelFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_LINK_ADD,
				MacHeader.FLAG_ANSWER_REQUESTED, new byte[3], DEVICE, (byte) 3), 1, AP, 4));
		assertEquals(HomeMaticIPFrameType.HMIP_APP_LINK_ADD, link.getFrameType());
		// channel 1, partner 0A1C30, partner channel 4
		assertEquals("0001000000123456" + "0603" + "01" + "0A1C30" + "0004", hex(link));

		ChannelFrame keyPress = roundTrip(HomeMaticIPFrameFactory.createUnconditionalSwitchCommand(new byte[3],
				HomeMaticIPFrameFactory.BROADCAST_ADDRESS, false, (byte) 9, (byte) 2, true, (byte) 0xFE, false));
		// channel 2, no partner, long press (0x100) with event counter FE
		assertEquals("0000000000F00001" + "0909" + "02" + "000000" + "01FE", hex(keyPress));
		// The key press is built without requesting an answer.
		assertEquals(false, keyPress.getHeader().isFlagSet(MacHeader.FLAG_ANSWER_REQUESTED));
	}

	@Test
	public void inclusionFrames() throws Exception {
		String sgtin = "3014F711A0000000000009";
		// Hand-built hex; zeros(n) fills fields whose contents the test doesn't check.
		DeviceInclusionRequestFrame request = (DeviceInclusionRequestFrame) HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getBytes(
				"01001234560A1C30" + "01001234560A1C30" + "0B" + sgtin + "08" + zeros(8) + "10" + zeros(16) + "0103"));
		// The SGTIN comes back byte for byte from its 22 hex characters.
		assertEquals(sgtin, ByteArrayUtils.getHexString(request.getSGTIN()));
		assertArrayEquals(DEVICE, request.getHeader().getIpSource());
		assertEquals(ListenerMode.TRIPLE_BURST_LISTENER, request.getListenerMode());

		byte[] router = { 0x11, 0x22, 0x33 };
		// The accept frame is built first, and its header is then changed to route it, with the
		// router as destination and DEVICE as IP destination.
		DeviceInclusionAcceptFrame accept = new DeviceInclusionAcceptFrame(new byte[3], DEVICE, InclusionKeyMode.VIA_DEVICE_LOCAL_KEY,
				new byte[8], new byte[4], new byte[16], new byte[16], DEVICE, new byte[4], new byte[4]);
		NetworkManagementHeader header = accept.getHeader();
		header.setIPDestination(DEVICE);
		header.setDestination(router);
		header.setIpAddressExtensionControl(IPAddressExtensionControl.FIRST_ROUTED);
		DeviceInclusionAcceptFrame parsed = roundTrip(accept);
		assertArrayEquals(router, parsed.getHeader().getDestination());
		// routed (IP address extension control 01) to IP destination 123456; key mode 01 (local key), new address 123456
		assertEquals("0101000000112233" + "02" + "01" + "000000" + "123456" + "0101" + "08" + zeros(8) + "04" + zeros(4) + "10" + zeros(16)
				+ "10" + zeros(16) + "03123456" + "04" + zeros(4) + "04" + zeros(4), hex(parsed));
	}

	@Test(expected = InvalidParameterLengthException.class)
	public void truncatedFrame() throws Exception {
		// The status entry ends after 030D, one byte short of statusFrame's 030D01, so parsing
		// fails on length.
		HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getBytes("0000123456000000022A030D"));
	}

	@Test(expected = InvalidEnumValueException.class)
	public void unknownStatusDataType() throws Exception {
		// All bytes are present, but EE stands where statusFrame has 0D, so parsing fails on that
		// value rather than on length.
		HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getBytes("0000123456000000022A03EE01"));
	}
}
