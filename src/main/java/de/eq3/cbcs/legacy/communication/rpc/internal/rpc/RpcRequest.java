package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

public class RpcRequest  {


}
