/*
 * Declares what callers need of a device: identity and radio address, type and description,
 * channels by index, its access point, firmware and inclusion states, and checks for reachability
 * and pending configuration.
 */
package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicedescription.HMIPDeviceDescription;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import java.util.ArrayList;

/**
 * A device of an access point: identity, type and description, channels, firmware and inclusion states.
 */
public interface IDevice {

	String getID();

	String getAddress();

	IChannel getChannel(int index);

	ArrayList<IChannel> getChannelList();

	DeviceType getDeviceType();

	HMIPDeviceDescription getDeviceDescription();

	IAccessPoint getAccessPoint();

	int getFirmwareVersion();

	int getAvailableFirmwareVersion();

	HMIPDeviceFirmwareUpdateState getUpdateState();

	ListenerMode getListenerMode();

	InclusionState getInclusionState();

	void setInclusionState(InclusionState state);

	/**
	 * In HMIPDevice this returns a flag cached by updateLinkConfigPending, so that method has to
	 * run after link partner states change.
	 */
	boolean isAnyConfigurationTransmissionPending();

	long getLastCyclicInfoTelegramTimestamp();

	long getFirstInclusionTimestamp();

	int getSecurityCounter();

	boolean isReachable();

	void updateLinkConfigPending();
}
