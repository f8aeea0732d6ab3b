package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

/**
 * The legacy description of a paramset: parameter id to its {@link ParameterDescription}.
 */
public class ParamsetDescription extends RpcStruct {

	private static final long serialVersionUID = 1L;

	/**
	 * @param struct the entries to start with
	 */
	public ParamsetDescription(RpcStruct struct) {
		putAll(struct);
	}

	public void setParameterDesciption(String id, ParameterDescription description) {
		put(id, description);
	}
}
