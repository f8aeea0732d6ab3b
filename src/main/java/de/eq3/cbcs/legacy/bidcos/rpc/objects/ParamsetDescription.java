package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

public class ParamsetDescription extends RpcStruct {

	public ParamsetDescription(RpcStruct struct) {
	}

	public void setParameterDesciption(String id, ParameterDescription description) {
	}
}
