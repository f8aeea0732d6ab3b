package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

/**
 * Sets values on a device: (channel, {@link DirectExecutionDataType}, data) entries.
 */
public class CommandFrame extends ChannelDataFrame {

	public CommandFrame(ApplicationHeader header) {
		super(header);
	}

	@Override
	protected int getDataLength(byte dataType) throws InvalidEnumValueException {
		return DirectExecutionDataType.getByValue(dataType).getLength();
	}
}
