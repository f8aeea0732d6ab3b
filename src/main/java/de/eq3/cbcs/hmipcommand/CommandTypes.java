package de.eq3.cbcs.hmipcommand;

/**
 * What a task asks of the radio module; HMIPAbstractWriterWorker dispatches on it.
 */
public enum CommandTypes {

	HM_SEND_PROTOCOL_FRAME, HM_SEND_PROTOCOL_FRAME_ON_OTAU_INTERVAL, HM_ADD_LINK_PARTNER, HM_REMOVE_LINK_PARTNER, HM_GET_INCLUSION_DATA;
}
