package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

public class ParameterDescription  {

	public ParameterDescription(RpcStruct struct) {
	}

	public String getIdentifier() {
		return null;
	}

	public void setIdentifier(String v) {
	}

	public void setControl(String v) {
	}

	public void setDataType(String v) {
	}

	public void setDefaultValue(Object v) {
	}

	public void setMinimumValue(Object v) {
	}

	public void setMaximumValue(Object v) {
	}

	public void setFlags(int v) {
	}

	public void setOperations(int v) {
	}

	public void setValueList(String[] v) {
	}

	public void setTabOrder(int v) {
	}

	public void setUnit(String v) {
	}
}
