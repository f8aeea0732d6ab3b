package de.eq3.cbcs.legacy.bidcos.rpc.objects;

public class DeviceDescription  {

	public DeviceDescription() {
	}

	public String getAddress() {
		return null;
	}

	public int getIndex() {
		return 0;
	}

	public String getType() {
		return null;
	}

	public void setAddress(String v) {
	}

	public void setAesActive(int v) {
	}

	public void setAvailableFirmwareVersion(String v) {
	}

	public void setChildren(String[] v) {
	}

	public void setDirection(int v) {
	}

	public void setFirmwareUpdateState(String v) {
	}

	public void setFirmwareVersion(String v) {
	}

	public void setFlags(int v) {
	}

	public void setGroup(String v) {
	}

	public void setIndex(int v) {
	}

	public void setInterfaceSerialNumber(String v) {
	}

	public void setLinkSourceRoles(String v) {
	}

	public void setLinkTargetRoles(String v) {
	}

	public void setParamSets(String[] v) {
	}

	public void setParent(String v) {
	}

	public void setParentType(String v) {
	}

	public void setRadioAddress(int v) {
	}

	public void setRoaming(int v) {
	}

	public void setRxMode(int v) {
	}

	public void setSubtype(String v) {
	}

	public void setTeam(String v) {
	}

	public void setTeamChannels(String[] v) {
	}

	public void setTeamTag(String v) {
	}

	public void setType(String v) {
	}

	public void setUpdatable(boolean v) {
	}

	public void setVersion(int v) {
	}
}
