/*
 * Extends the MAC header by one application sequence number byte, written directly after the MAC
 * header bytes.
 */
package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

import java.nio.ByteBuffer;

/**
 * Header of an application frame: the MAC header followed by the application sequence number.
 */
public class ApplicationHeader extends MacHeader {

	private final byte applicationSequenceNumber;

	public ApplicationHeader(HomeMaticIPFrameType frameType, int flags, byte[] source, byte[] destination, byte applicationSequenceNumber) {
		super(frameType, flags, source, destination);
		this.applicationSequenceNumber = applicationSequenceNumber;
	}

	public byte getApplicationSequencenumber() {
		return applicationSequenceNumber;
	}

	@Override
	public ByteBuffer getRawHeaderData() {
		// Relies on the inherited buffer being positioned behind the MAC header, so this byte
		// lands just before the payload MacFrame writes.
		return super.getRawHeaderData().put(applicationSequenceNumber);
	}
}
