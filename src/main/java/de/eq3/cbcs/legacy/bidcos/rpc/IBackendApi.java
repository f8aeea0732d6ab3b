package de.eq3.cbcs.legacy.bidcos.rpc;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;

/**
 * The calls the server makes on a registered legacy client to keep its device list in step.
 */
public interface IBackendApi {

	DeviceDescription[] listDevices(String interfaceId);

	void deleteDevices(String interfaceId, String[] addresses);

	void newDevices(String interfaceId, DeviceDescription[] descriptions);
}
