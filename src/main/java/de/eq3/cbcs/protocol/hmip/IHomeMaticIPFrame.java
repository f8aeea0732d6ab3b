package de.eq3.cbcs.protocol.hmip;

import de.eq3.cbcs.protocol.hmip.mac.MacHeader;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import java.nio.ByteBuffer;

/**
 * A radio frame: its header, its type and the bytes it is sent as (see HomeMaticIPFrameFactory).
 */
public interface IHomeMaticIPFrame {

	MacHeader getHeader();

	HomeMaticIPFrameType getFrameType();

	ByteBuffer getRawFrameData() throws InvalidParameterLengthException;
}
