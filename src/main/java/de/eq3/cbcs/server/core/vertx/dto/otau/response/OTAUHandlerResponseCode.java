package de.eq3.cbcs.server.core.vertx.dto.otau.response;

public enum OTAUHandlerResponseCode  {

	TASK_STARTED, TASK_CONTINUED, TASK_FINISHED, TASK_SUSPENDED, TASK_ABORTED, DEVICE_ABORTED;


}
