package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.protocol.hmip.mac.MacHeader;

/**
 * A device's status report: (channel, {@link StatusDataType}, data) entries.
 */
public class StatusFrame extends ChannelDataFrame {

	public StatusFrame(ApplicationHeader header) {
		super(header);
	}

	@Override
	protected int getDataLength(byte dataType) throws InvalidEnumValueException {
		return StatusDataType.getByValue(dataType).getDataLength();
	}

	/**
	 * @return true if the status also acknowledges the last frame the device received
	 */
	public boolean isPiggybackAppACK() {
		return getHeader().isFlagSet(MacHeader.FLAG_PIGGYBACK_ACK);
	}
}
