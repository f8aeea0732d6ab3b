package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.devicedescription.typeconversion.ITypeConverter;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.protocol.hmip.application.DirectExecutionDataType;
import de.eq3.cbcs.protocol.hmip.application.StatusDataType;

/**
 * A value of a channel (VALUES paramset), with the data types that carry it over the radio.
 */
public class StateParameter extends AbstractParameter {

	private final StatusDataType statusDataType;
	private final DirectExecutionDataType commandDataType;

	public StateParameter(String name, LogicalType logicalType, IOOperations operations, ITypeConverter converter,
			Object defaultValue, Object minValue, Object maxValue, StatusDataType statusDataType,
			DirectExecutionDataType commandDataType) throws NoSuchTypeConverterException {
		super(name, logicalType, operations, converter, defaultValue, minValue, maxValue);
		this.statusDataType = statusDataType;
		this.commandDataType = commandDataType;
	}

	/**
	 * @return the status data type that carries this parameter in a device's status frame, or null
	 */
	public StatusDataType getStatusDataType() {
		return statusDataType;
	}

	/**
	 * @return the direct execution data type that sets this parameter on a device, or null
	 */
	public DirectExecutionDataType getCommandDataType() {
		return commandDataType;
	}
}
