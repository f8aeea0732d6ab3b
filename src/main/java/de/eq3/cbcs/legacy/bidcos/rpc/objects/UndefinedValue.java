package de.eq3.cbcs.legacy.bidcos.rpc.objects;

public class UndefinedValue  {

	public UndefinedValue() {
	}

	public void setUndefined(boolean v) {
	}

	public void setValue(Object v) {
	}

	public void setTime(long v) {
	}
}
