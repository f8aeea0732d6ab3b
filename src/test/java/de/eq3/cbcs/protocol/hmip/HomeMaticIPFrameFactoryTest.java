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

	private static final byte[] DEVICE = { 0x12, 0x34, 0x56 };
	private static final byte[] AP = { 0x0A, 0x1C, 0x30 };

	@SuppressWarnings("unchecked")
	private static <T extends IHomeMaticIPFrame> T roundTrip(IHomeMaticIPFrame frame) throws Exception {
		return (T) HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getUsedData(frame.getRawFrameData()));
	}

	@Test
	public void statusFrame() throws Exception {
		StatusFrame status = new StatusFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_STATUS, MacHeader.FLAG_PIGGYBACK_ACK, DEVICE, AP,
				(byte) 0x2A));
		status.addEntry(3, StatusDataType.BINARY.getValue(), 1);
		status.addEntry(1, StatusDataType.TEMPERATURE.getValue(), 0xDC);
		assertEquals("0002123456" + "0A1C30" + "022A" + "030D01" + "010000DC", ByteArrayUtils.getHexString(ByteArrayUtils.getUsedData(status.getRawFrameData())));

		StatusFrame parsed = roundTrip(status);
		assertTrue(parsed.isPiggybackAppACK());
		assertEquals(0x2A, ((ApplicationHeader) parsed.getHeader()).getApplicationSequencenumber());
		assertArrayEquals(DEVICE, parsed.getHeader().getSource());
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
		command.addEntry(3, DirectExecutionDataType.DURATION.getValue(), 0x1234);

		CommandFrame parsed = roundTrip(command);
		assertTrue(parsed.getHeader().isFlagSet(MacHeader.FLAG_ANSWER_REQUESTED));
		assertArrayEquals(DEVICE, parsed.getHeader().getDestination());
		assertEquals(2, parsed.getEntries().size());
		assertEquals(0x1234, parsed.getEntries().get(1).getRawValue());
	}

	@Test
	public void configurationFrameKeepsEachParameterAtItsPlace() throws Exception {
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
		byte[] list = parsed.getListImage(comfort.getList());
		assertEquals(45, list[comfort.getListIndex()] & 0x3F);
		assertEquals(22.5, comfort.decode(list));
		// offset and humidity share a byte
		assertEquals(1.5, offset.decode(list));
		assertEquals(true, humidity.decode(list));
	}

	@Test
	public void channelFrames() throws Exception {
		ChannelFrame link = roundTrip(new ChannelFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_LINK_ADD,
				MacHeader.FLAG_ANSWER_REQUESTED, new byte[3], DEVICE, (byte) 3), 1, AP, 4));
		assertEquals(HomeMaticIPFrameType.HMIP_APP_LINK_ADD, link.getFrameType());
		assertEquals(1, link.getChannel());
		assertArrayEquals(AP, link.getPartnerAddress());
		assertEquals(4, link.getPartnerValue());

		ChannelFrame keyPress = roundTrip(HomeMaticIPFrameFactory.createUnconditionalSwitchCommand(new byte[3],
				HomeMaticIPFrameFactory.BROADCAST_ADDRESS, false, (byte) 9, (byte) 2, true, (byte) 0xFE, false));
		assertEquals(0x100 | 0xFE, keyPress.getPartnerValue());
		assertEquals(false, keyPress.getHeader().isFlagSet(MacHeader.FLAG_ANSWER_REQUESTED));
	}

	@Test
	public void inclusionFrames() throws Exception {
		byte[] sgtin = ByteArrayUtils.getBytes("3014F711A0000000000009");
		DeviceInclusionRequestFrame request = roundTrip(new DeviceInclusionRequestFrame(DEVICE, AP, sgtin, new byte[8], new byte[16],
				ListenerMode.TRIPLE_BURST_LISTENER));
		assertArrayEquals(sgtin, request.getSGTIN());
		assertArrayEquals(DEVICE, request.getHeader().getIpSource());
		assertEquals(ListenerMode.TRIPLE_BURST_LISTENER, request.getListenerMode());

		byte[] router = { 0x11, 0x22, 0x33 };
		DeviceInclusionAcceptFrame accept = new DeviceInclusionAcceptFrame(new byte[3], DEVICE, InclusionKeyMode.VIA_DEVICE_LOCAL_KEY,
				new byte[8], new byte[4], new byte[16], new byte[16], DEVICE, new byte[4], new byte[4]);
		NetworkManagementHeader header = accept.getHeader();
		header.setIPDestination(DEVICE);
		header.setDestination(router);
		header.setIpAddressExtensionControl(IPAddressExtensionControl.FIRST_ROUTED);
		DeviceInclusionAcceptFrame parsed = roundTrip(accept);
		assertEquals(InclusionKeyMode.VIA_DEVICE_LOCAL_KEY, parsed.getKeyMode());
		assertArrayEquals(DEVICE, parsed.getNewAddress());
		assertArrayEquals(router, parsed.getHeader().getDestination());
		assertArrayEquals(DEVICE, parsed.getHeader().getIPDestination());
		assertEquals(IPAddressExtensionControl.FIRST_ROUTED, parsed.getHeader().getIpAddressExtensionControl());
	}

	@Test(expected = InvalidParameterLengthException.class)
	public void truncatedFrame() throws Exception {
		HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getBytes("0000123456000000022A030D"));
	}

	@Test(expected = InvalidEnumValueException.class)
	public void unknownStatusDataType() throws Exception {
		HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getBytes("0000123456000000022A03EE01"));
	}
}
