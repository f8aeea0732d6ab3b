package de.eq3.cbcs.hmipcommand;

public enum CommandTypes  {

	HM_SEND_PROTOCOL_FRAME;


}
