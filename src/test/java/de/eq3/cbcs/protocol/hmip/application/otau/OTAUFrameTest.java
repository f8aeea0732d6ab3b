/*
 * Builds OTAU frames with HomeMaticIPFrameFactory, or sets a payload by hand as a device would
 * send it, and parses their used bytes back with parseFrameData. Each test then checks the OTAU
 * frame type and the fields that type carries.
 */
package de.eq3.cbcs.protocol.hmip.application.otau;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import org.junit.Test;

/**
 * OTAU frames built by the frame factory (or from a device's payload) parse back to the same values.
 */
public class OTAUFrameTest {

	/**
	 * Zero source address; DEVICE is the destination of the commands and the source of the
	 * hand-built device frames.
	 */
	private static final byte[] SOURCE = new byte[3];
	private static final byte[] DEVICE = { 0x12, 0x34, 0x56 };

	private static OTAUFrame roundTrip(OTAUFrame frame) throws Exception {
		// Only the used bytes are parsed; the cast assumes parseFrameData yields an OTAUFrame for
		// these frame types.
		return (OTAUFrame) HomeMaticIPFrameFactory.parseFrameData(ByteArrayUtils.getUsedData(frame.getRawFrameData()));
	}

	@Test
	public void init() throws Exception {
		// 70000 needs more than 16 bits and must come back whole.
		OTAUFrame frame = roundTrip(HomeMaticIPFrameFactory.createOtauInitCommand(SOURCE, DEVICE, true, (byte) 7, 0x1234, 0x00C1D2E3, 1, 2, 3,
				70000, (byte) 2, ListenerMode.PERMANENT_LISTENER));
		assertEquals(OTAUFrameType.UPDATE_INIT, frame.getOTAUFrameType());
		assertEquals(HomeMaticIPFrameType.HMIP_APP_OTAU_INIT, frame.getFrameType());
		assertEquals(0x1234, frame.getManufacturerCode());
		assertEquals(0x00C1D2E3, frame.getDeviceType());
		assertEquals(1, frame.getFirmwareVersionMajor());
		assertEquals(2, frame.getFirmwareVersionMinor());
		assertEquals(3, frame.getFirmwareVersionPatch());
		assertEquals(70000, frame.getDataSize());
		assertEquals(2, frame.getUpdateId());
	}

	/** Each send and each resend builds the raw frame again: every time it carries the data */
	@Test
	public void dataBuiltTwice() throws Exception {
		byte[] data = { 1, 2, 3, 4, 5 };
		OTAUFrame built = HomeMaticIPFrameFactory.createOtauDataCommand(SOURCE, DEVICE, true, (byte) 7, (byte) 3, 0x54321, data,
				ListenerMode.PERMANENT_LISTENER);
		assertArrayEquals(ByteArrayUtils.getUsedData(built.getRawFrameData()), ByteArrayUtils.getUsedData(built.getRawFrameData()));
		OTAUFrame frame = roundTrip(built);
		assertEquals(OTAUFrameType.UPDATE_DATA, frame.getOTAUFrameType());
		assertEquals(3, frame.getUpdateId());
		assertEquals(0x54321, frame.getUpdateFrameAddress());
		// array() of the update data must equal the five data bytes exactly.
		assertArrayEquals(data, frame.getUpdateData().array());
		// Serializing the parsed frame again must still carry the data.
		assertArrayEquals(data, roundTrip(frame).getUpdateData().array());
	}

	/** The DO payload is the image MAC, which the parser reads as one 4 byte field */
	@Test
	public void doUpdate() throws Exception {
		OTAUFrame frame = roundTrip(HomeMaticIPFrameFactory.createOtauDoUpdateCommandFrame(SOURCE, DEVICE, true, (byte) 7,
				new byte[] { 0x0A, 0x0B, 0x0C, 0x0D }, ListenerMode.PERMANENT_LISTENER));
		assertEquals(OTAUFrameType.UPDATE_DO, frame.getOTAUFrameType());
		// The four bytes come back as one big-endian value, 0x0A0B0C0D.
		assertEquals(0x0A0B0C0D, frame.getManufacturerCode());
	}

	@Test
	public void end() throws Exception {
		OTAUFrame frame = roundTrip(HomeMaticIPFrameFactory.createOtauEndCommand(SOURCE, DEVICE, true, (byte) 7, (byte) 4,
				ListenerMode.PERMANENT_LISTENER));
		assertEquals(OTAUFrameType.UPDATE_END, frame.getOTAUFrameType());
		assertEquals(4, frame.getUpdateId());
	}

	/** A device reports that it misses frame 0x10020 of update 2 */
	@Test
	public void statusMissingFrame() throws Exception {
		// Flags 0 and sequence number 9; the payload is set directly instead of through the
		// factory.
		OTAUFrame frame = new OTAUFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_OTAU, 0, DEVICE, SOURCE, (byte) 9));
		// The first byte selects UPDATE_STATUS, and the parser derives status type, update id and
		// frame address from the four bytes after it.
		frame.setPayload(new byte[] { OTAUFrameType.UPDATE_STATUS.getValue(), 0x01, 0x21, 0x00, 0x20 });
		OTAUStatus status = roundTrip(frame).getAnswer();
		assertEquals(OTAUFrameAnswerStatusType.NAK_MISSING_UPDATE_FRAME, status.getStatusType());
		assertEquals(2, status.getUpdateId());
		assertEquals(0x10020, status.getFrameAddress());
	}

	@Test
	public void continueWithPause() throws Exception {
		OTAUFrame frame = new OTAUFrame(new ApplicationHeader(HomeMaticIPFrameType.HMIP_APP_OTAU, 0, DEVICE, SOURCE, (byte) 9));
		// Adding 0x10 to the type byte sets the pause flag while the type still reads
		// UPDATE_CONTINUE.
		frame.setPayload(new byte[] { (byte) (OTAUFrameType.UPDATE_CONTINUE.getValue() | 0x10), 0x30, 0x01, 0x40 });
		frame = roundTrip(frame);
		assertEquals(OTAUFrameType.UPDATE_CONTINUE, frame.getOTAUFrameType());
		assertEquals(true, frame.isPause());
		assertEquals(3, frame.getUpdateId());
		// The three bytes after the type give update id 3 and frame address 0x140.
		assertEquals(0x140, frame.getUpdateFrameAddress());
	}
}
