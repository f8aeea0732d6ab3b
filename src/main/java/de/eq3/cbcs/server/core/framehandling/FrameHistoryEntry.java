package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;

public class FrameHistoryEntry  {

	public FrameHistoryEntry(int sequenceNumber, HomeMaticIPFrameType frameType, boolean response, long timestamp) {
	}

	public long getTimestamp() {
		return 0;
	}

	public int getSequenceNumber() {
		return 0;
	}

	public boolean isResponse() {
		return false;
	}

	public boolean isDuplicate(int sequenceNumber, HomeMaticIPFrameType frameType, boolean response) {
		return false;
	}
}
