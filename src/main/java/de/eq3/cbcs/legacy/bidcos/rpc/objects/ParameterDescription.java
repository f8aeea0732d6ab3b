/*
 * Bean describing one parameter, filled through its setters and written as a struct of its
 * annotated members. Apart from unit, every member starts out null and is left out by a
 * null-skipping field access until it is set.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcField;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

/**
 * The legacy description of one parameter of a paramset; members never set are not written.
 */
public class ParameterDescription {

	@RpcField("ID")
	private String identifier;
	@RpcField("TYPE")
	private String dataType;
	@RpcField("OPERATIONS")
	private Integer operations;
	@RpcField("FLAGS")
	private Integer flags;
	/**
	 * DEFAULT, MIN and MAX are held as Object, so the element written for them follows the runtime
	 * class the caller passes, for example an Integer as i4 and a Double as double.
	 */
	@RpcField("DEFAULT")
	private Object defaultValue;
	@RpcField("MIN")
	private Object minimumValue;
	@RpcField("MAX")
	private Object maximumValue;
	/**
	 * Unlike the other members, unit starts as an empty string rather than null, so it is written
	 * even when setUnit is never called.
	 */
	@RpcField("UNIT")
	private String unit = "";
	@RpcField("TAB_ORDER")
	private Integer tabOrder;
	@RpcField("CONTROL")
	private String control;
	@RpcField("VALUE_LIST")
	private String[] valueList;

	/**
	 * @param struct not read: every caller starts from an empty struct and sets the members
	 */
	public ParameterDescription(RpcStruct struct) {
	}

	/**
	 * This is the only getter, so the identifier is the only member a caller can read back.
	 */
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String v) {
		identifier = v;
	}

	public void setControl(String v) {
		control = v;
	}

	public void setDataType(String v) {
		dataType = v;
	}

	public void setDefaultValue(Object v) {
		defaultValue = v;
	}

	public void setMinimumValue(Object v) {
		minimumValue = v;
	}

	public void setMaximumValue(Object v) {
		maximumValue = v;
	}

	public void setFlags(int v) {
		flags = v;
	}

	public void setOperations(int v) {
		operations = v;
	}

	public void setValueList(String[] v) {
		valueList = v;
	}

	public void setTabOrder(int v) {
		tabOrder = v;
	}

	/**
	 * Passing null here removes UNIT from the written struct.
	 */
	public void setUnit(String v) {
		unit = v;
	}
}
