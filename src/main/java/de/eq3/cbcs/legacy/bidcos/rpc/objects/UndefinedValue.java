package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcField;

/**
 * A value with the flag whether it was ever received (else VALUE is the default) and its time, for the calls with
 * mode 1.
 */
public class UndefinedValue {

	@RpcField("UNDEFINED")
	private boolean undefined;
	@RpcField("VALUE")
	private Object value;
	@RpcField("TIME")
	private Long time;

	public void setUndefined(boolean v) {
		undefined = v;
	}

	public void setValue(Object v) {
		value = v;
	}

	public void setTime(long v) {
		time = v;
	}
}
