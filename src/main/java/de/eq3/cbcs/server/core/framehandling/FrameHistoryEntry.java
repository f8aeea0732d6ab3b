package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;

/**
 * An application frame received from a device, as the duplication checker remembers it.
 */
public class FrameHistoryEntry {

	private final int sequenceNumber;
	private final HomeMaticIPFrameType frameType;
	private final boolean response;
	private final long timestamp;

	public FrameHistoryEntry(int sequenceNumber, HomeMaticIPFrameType frameType, boolean response, long timestamp) {
		this.sequenceNumber = sequenceNumber;
		this.frameType = frameType;
		this.response = response;
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public boolean isResponse() {
		return response;
	}

	/**
	 * @return true if a frame with these properties repeats this one
	 */
	public boolean isDuplicate(int sequenceNumber, HomeMaticIPFrameType frameType, boolean response) {
		return this.sequenceNumber == sequenceNumber && this.frameType == frameType && this.response == response;
	}
}
