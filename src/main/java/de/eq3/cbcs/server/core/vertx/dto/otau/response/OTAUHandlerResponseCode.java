package de.eq3.cbcs.server.core.vertx.dto.otau.response;

/** What an update handler reports ({@link OTAUBaseHandlerResponseDTO}). */
public enum OTAUHandlerResponseCode {

	TASK_STARTED, TASK_CONTINUED, TASK_FINISHED, TASK_SUSPENDED, TASK_ABORTED, DEVICE_ABORTED;
}
