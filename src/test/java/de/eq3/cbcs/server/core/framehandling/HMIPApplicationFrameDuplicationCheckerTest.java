/*
 * Checks how HMIPApplicationFrameDuplicationChecker decides that an application frame from a
 * device repeats an earlier one. A frame counts as a repeat only when its type, piggyback-ack flag
 * and sequence number all match a remembered frame that has not yet expired. The tests also cover
 * removing an expected answer explicitly and the shorter lifetime once the history grows large.
 * Every frame goes through duplicated() under the same device id, with times in milliseconds
 * counted from T0.
 */
package de.eq3.cbcs.server.core.framehandling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.AnswerFrame;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.StatusFrame;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

import org.junit.Test;

/**
 * When an application frame from a device repeats an earlier one.
 */
public class HMIPApplicationFrameDuplicationCheckerTest {

	/**
	 * Base timestamp in milliseconds; the tests add offsets to it, such as 44_000 for 44 seconds.
	 */
	private static final long T0 = 1_000_000;

	private final HMIPApplicationFrameDuplicationChecker checker = new HMIPApplicationFrameDuplicationChecker();

	private static ApplicationHeader header(HomeMaticIPFrameType type, int flags, int sequenceNumber) {
		// Only type, flags and sequence number vary between the frames; the address arrays are the
		// same in every header.
		return new ApplicationHeader(type, flags, new byte[] { 1, 2, 3 }, new byte[3], (byte) sequenceNumber);
	}

	private static IHomeMaticIPFrame status(int sequenceNumber, boolean piggybackAck) {
		return new StatusFrame(header(HomeMaticIPFrameType.HMIP_APP_STATUS, piggybackAck ? MacHeader.FLAG_PIGGYBACK_ACK : 0, sequenceNumber));
	}

	private boolean duplicated(IHomeMaticIPFrame frame, long time) {
		// All frames are checked under the one device id "device", so the calls in a test share
		// one history. The cast holds because every frame here is built on an ApplicationHeader.
		return checker.isFrameDuplicated("device", (ApplicationHeader) frame.getHeader(), frame, time);
	}

	@Test
	public void aRepeatWithin45SecondsIsDuplicated() {
		assertFalse(duplicated(status(200, false), T0));
		// The same frame 44 s after T0 is still inside the window, and sequence number 201 at the
		// same moment is new.
		assertTrue(duplicated(status(200, false), T0 + 44_000));
		assertFalse(duplicated(status(201, false), T0 + 44_000));
		// At 46 s the entry from T0 has expired, even though the same frame was seen again at 44
		// s, so a repeat does not restart the window.
		assertFalse(duplicated(status(200, false), T0 + 46_000));
	}

	@Test
	public void typeAndPiggybackAckTellFramesApart() {
		assertFalse(duplicated(status(5, false), T0));
		// The same sequence number 5 with the piggyback-ack flag set is a different frame, and so
		// is an answer frame with 5; only the second identical answer is a repeat.
		assertFalse(duplicated(status(5, true), T0));
		assertFalse(duplicated(new AnswerFrame(header(HomeMaticIPFrameType.HMIP_APP_ANSWER, 0, 5), true), T0));
		assertTrue(duplicated(new AnswerFrame(header(HomeMaticIPFrameType.HMIP_APP_ANSWER, 0, 5), true), T0));
	}

	@Test
	public void anAnswerToASuspendedFrameIsForgotten() {
		AnswerFrame answer = new AnswerFrame(header(HomeMaticIPFrameType.HMIP_APP_ANSWER, 0, 9), true);
		assertFalse(duplicated(answer, T0));
		// A command header with sequence number 9 removes the remembered answer that carries 9, so
		// the same answer passes again as new.
		checker.removePossibleAnswerFromHistory("ap", "device", header(HomeMaticIPFrameType.HMIP_APP_COMMAND, 0, 9));
		assertFalse(duplicated(answer, T0));
	}

	@Test
	public void moreThan50EntriesAreKeptOnly15Seconds() {
		// Records 51 frames (0 to 50) at T0, one more than 50, which cuts the lifetime of entries
		// to 15 s.
		for (int sequenceNumber = 0; sequenceNumber <= 50; sequenceNumber++) {
			duplicated(status(sequenceNumber, false), T0);
		}
		// At 10 s entry 0 is still remembered; at 16 s it has expired, although 45 s have not
		// passed.
		assertTrue(duplicated(status(0, false), T0 + 10_000));
		assertFalse(duplicated(status(0, false), T0 + 16_000));
	}
}
