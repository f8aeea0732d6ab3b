package de.eq3.cbcs.vertx.eventbus.dto.notification;

public class CentralDeviceCommandNotificationDTO extends BaseNotificationDTO {


}
