package de.eq3.cbcs.legacy.communication.rpc;

import java.util.HashMap;

public class RpcStruct extends HashMap<String, Object> {

	public RpcStruct() {
	}
}
