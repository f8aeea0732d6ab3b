package de.eq3.cbcs.protocol.hmip;

import de.eq3.cbcs.protocol.hmip.application.AnswerFrame;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.ChannelFrame;
import de.eq3.cbcs.protocol.hmip.application.CommandFrame;
import de.eq3.cbcs.protocol.hmip.application.ConfigurationFrame;
import de.eq3.cbcs.protocol.hmip.application.StatusFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrameType;
import de.eq3.cbcs.protocol.hmip.icmp.ICMPFrame;
import de.eq3.cbcs.protocol.hmip.mac.FrameContentType;
import de.eq3.cbcs.protocol.hmip.mac.IPAddressExtensionControl;
import de.eq3.cbcs.protocol.hmip.mac.MacFrame;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionAcceptFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.protocol.hmip.networkmanagement.NetworkManagementFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.NetworkManagementHeader;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Builds and parses all radio frames. The byte layout (multi-byte values big endian, addresses 3 bytes):
 * <pre>
 * byte 0       content type: 0 application, 1 network management, 2 route management, 3 compressed ICMP
 * byte 1       flags: 0x01 answer requested, 0x02 piggyback ACK (status), 0x04 secured
 * bytes 2-4    MAC source address (000000 in frames from the server: the radio module puts in its own)
 * bytes 5-7    MAC destination address (F00001: all devices)
 * byte 8       frame type code within the content type ({@link HomeMaticIPFrameType#getCode()})
 * application frames:
 * byte 9       application sequence number (an ANSWER repeats the one of the answered frame)
 * bytes 10-    payload: ANSWER        0x00 ACK, 0x01 NAK
 *                       STATUS        (channel, StatusDataType, data) entries, data length by the data type
 *                       COMMAND       (channel, DirectExecutionDataType, data) entries
 *                       CONFIGURATION channel, partner address, partner channel, (list, index, value) triples
 *                       LINK_ADD, LINK_REMOVE, LINK_LIST_REQUEST, STATUS_REQUEST, UNCONDITIONAL_SWITCH:
 *                                     channel, partner address, 2 byte value (see {@link ChannelFrame})
 *                       OTAU          the payload of {@link OTAUFrame} (OTAU frame type first)
 * network and route management frames:
 * byte 9       IP address extension control: 0 direct, 1 first routed
 * bytes 10-15  IP source, IP destination
 * bytes 16-    fields, each a length byte and its bytes (see {@link NetworkManagementFrame} and its subclasses)
 * compressed ICMP frames:
 * bytes 9-     payload as it is
 * </pre>
 * Example, a switch (address 123456) reporting channel 3 on (status type BINARY 0x0D, data 01), sequence number 0x2A:
 * <code>0000123456000000022A030D01</code>.
 */
public class HomeMaticIPFrameFactory {

	/** Address that reaches all devices */
	public static final byte[] BROADCAST_ADDRESS = { (byte) 0xF0, 0x00, 0x01 };

	/**
	 * Parses the header of a frame and leaves the buffer behind it.
	 */
	public static MacHeader parseHeader(ByteBuffer in) throws InvalidEnumValueException {
		FrameContentType contentType = FrameContentType.getByValue(in.get());
		int flags = in.get() & 0xFF;
		byte[] source = new byte[3];
		byte[] destination = new byte[3];
		in.get(source);
		in.get(destination);
		HomeMaticIPFrameType frameType = HomeMaticIPFrameType.getByCode(contentType, in.get());
		switch (contentType) {
		case HM_IP_APPLICATION:
			return new ApplicationHeader(frameType, flags, source, destination, in.get());
		case COMPRESSED_ICMP:
			return new MacHeader(frameType, flags, source, destination);
		default:
			NetworkManagementHeader header = new NetworkManagementHeader(frameType, flags, source, destination);
			header.setIpAddressExtensionControl(IPAddressExtensionControl.getByValue(in.get()));
			byte[] ipSource = new byte[3];
			byte[] ipDestination = new byte[3];
			in.get(ipSource);
			in.get(ipDestination);
			header.setIpSource(ipSource);
			header.setIPDestination(ipDestination);
			return header;
		}
	}

	public static IHomeMaticIPFrame parseFrameData(byte[] data) throws InvalidEnumValueException, InvalidParameterLengthException {
		try {
			ByteBuffer in = ByteBuffer.wrap(data);
			MacHeader header = parseHeader(in);
			MacFrame frame;
			switch (header.getFrameType()) {
			case HMIP_APP_ANSWER:
				frame = new AnswerFrame((ApplicationHeader) header, true);
				break;
			case HMIP_APP_STATUS:
				frame = new StatusFrame((ApplicationHeader) header);
				break;
			case HMIP_APP_COMMAND:
				frame = new CommandFrame((ApplicationHeader) header);
				break;
			case HMIP_APP_CONFIGURATION:
				frame = new ConfigurationFrame((ApplicationHeader) header, 0, new byte[3], 0);
				break;
			case HMIP_APP_OTAU:
				frame = new OTAUFrame((ApplicationHeader) header);
				break;
			case HMIP_NM_INCLUSION_REQUEST:
				frame = new DeviceInclusionRequestFrame((NetworkManagementHeader) header);
				break;
			case HMIP_NM_INCLUSION_ACCEPT:
				frame = new DeviceInclusionAcceptFrame((NetworkManagementHeader) header);
				break;
			case HMIP_ICMP:
				frame = new ICMPFrame(header);
				break;
			default:
				if (header instanceof ApplicationHeader) {
					frame = new ChannelFrame((ApplicationHeader) header, 0, new byte[3], 0);
				} else {
					frame = new NetworkManagementFrame((NetworkManagementHeader) header);
				}
			}
			byte[] payload = new byte[in.remaining()];
			in.get(payload);
			frame.setPayload(payload);
			return frame;
		} catch (BufferUnderflowException | IndexOutOfBoundsException e) {
			throw new InvalidParameterLengthException("The frame is too short", e);
		}
	}

	/**
	 * A key press of a virtual remote control channel.
	 *
	 * @param secured the frame is to be authenticated
	 * @param answerRequested the device shall answer (not for the broadcast to all devices)
	 */
	public static IHomeMaticIPFrame createUnconditionalSwitchCommand(byte[] source, byte[] destination, boolean secured,
			byte appSequenceNumber, byte channel, boolean longPress, byte eventCounter, boolean answerRequested) {
		int flags = (secured ? MacHeader.FLAG_SECURED : 0) | (answerRequested ? MacHeader.FLAG_ANSWER_REQUESTED : 0);
		return new ChannelFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_UNCONDITIONAL_SWITCH, flags, source, destination,
				appSequenceNumber), channel & 0xFF, new byte[3], (longPress ? 0x100 : 0) | (eventCounter & 0xFF));
	}

	/**
	 * The OTAU frames below: <code>answerRequested</code> sets the flag that makes the device answer the frame.
	 */
	public static OTAUFrame createOtauDoUpdateCommandFrame(byte[] source, byte[] destination, boolean answerRequested,
			byte appSequenceNumber, byte[] firmwareMac, ListenerMode mode) {
		OTAUFrame frame = createOtauFrame(source, destination, answerRequested, appSequenceNumber, OTAUFrameType.UPDATE_DO, mode);
		frame.setImageMac(firmwareMac);
		return frame;
	}

	public static OTAUFrame createOtauInitCommand(byte[] source, byte[] destination, boolean answerRequested, byte appSequenceNumber,
			int manufacturerCode, int deviceType, int major, int minor, int patch, int dataSize, byte updateId, ListenerMode mode) {
		OTAUFrame frame = createOtauFrame(source, destination, answerRequested, appSequenceNumber, OTAUFrameType.UPDATE_INIT, mode);
		frame.setManufacturerCode(manufacturerCode);
		frame.setDeviceType(deviceType);
		frame.setFirmwareVersionMajor(major);
		frame.setFirmwareVersionMinor(minor);
		frame.setFirmwareVersionPatch(patch);
		frame.setDataSize(dataSize);
		frame.setUpdateId(updateId);
		return frame;
	}

	public static OTAUFrame createOtauDataCommand(byte[] source, byte[] destination, boolean answerRequested, byte appSequenceNumber,
			byte updateId, int frameAddress, byte[] data, ListenerMode mode) {
		OTAUFrame frame = createOtauFrame(source, destination, answerRequested, appSequenceNumber, OTAUFrameType.UPDATE_DATA, mode);
		frame.setUpdateId(updateId);
		frame.setUpdateFrameAddress(frameAddress);
		frame.setUpdateData(ByteBuffer.wrap(data));
		return frame;
	}

	public static OTAUFrame createOtauEndCommand(byte[] source, byte[] destination, boolean answerRequested, byte appSequenceNumber,
			byte updateId, ListenerMode mode) {
		OTAUFrame frame = createOtauFrame(source, destination, answerRequested, appSequenceNumber, OTAUFrameType.UPDATE_END, mode);
		frame.setUpdateId(updateId);
		return frame;
	}

	private static OTAUFrame createOtauFrame(byte[] source, byte[] destination, boolean answerRequested, byte appSequenceNumber,
			OTAUFrameType type, ListenerMode mode) {
		OTAUFrame frame = new OTAUFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_OTAU,
				answerRequested ? MacHeader.FLAG_ANSWER_REQUESTED : 0, source, destination, appSequenceNumber));
		frame.setOTAUFrameType(type);
		frame.setListenerMode(mode);
		return frame;
	}
}
