/*
 * Bean holding the legacy description of a device or channel; the owner fills it through its
 * setters and it is written as a struct of its annotated members. Each member is a wrapper type or
 * an array, so it stays null until its setter runs, and a null-skipping field access then leaves
 * it out. Only address, index and type can be read back.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcField;

import java.util.Objects;

/**
 * The legacy description of a device or channel; members never set are not written. Two descriptions are equal when
 * ADDRESS and VERSION are.
 */
public class DeviceDescription {

	/**
	 * The fields are boxed types rather than int or boolean because an autoboxed primitive is
	 * never null, so with a null-skipping field access such as
	 * CachedAnnotationAwareReflectiveAccess a primitive member would be written even when it was
	 * never set.
	 */
	@RpcField("TYPE")
	private String type;
	@RpcField("SUBTYPE")
	private String subtype;
	@RpcField("ADDRESS")
	private String address;
	@RpcField("RF_ADDRESS")
	private Integer radioAddress;
	/**
	 * The array setters store the caller's array as it is, so changing that array later also
	 * changes what this description writes.
	 */
	@RpcField("CHILDREN")
	private String[] children;
	@RpcField("PARENT")
	private String parent;
	@RpcField("PARENT_TYPE")
	private String parentType;
	@RpcField("INDEX")
	private Integer index;
	@RpcField("AES_ACTIVE")
	private Integer aesActive;
	@RpcField("PARAMSETS")
	private String[] paramSets;
	@RpcField("FIRMWARE")
	private String firmwareVersion;
	@RpcField("AVAILABLE_FIRMWARE")
	private String availableFirmwareVersion;
	@RpcField("UPDATABLE")
	private Boolean updatable;
	@RpcField("FIRMWARE_UPDATE_STATE")
	private String firmwareUpdateState;
	/**
	 * VERSION and ADDRESS are the only members that take part in equals and hashCode.
	 */
	@RpcField("VERSION")
	private Integer version;
	@RpcField("FLAGS")
	private Integer flags;
	@RpcField("LINK_SOURCE_ROLES")
	private String linkSourceRoles;
	@RpcField("LINK_TARGET_ROLES")
	private String linkTargetRoles;
	@RpcField("DIRECTION")
	private Integer direction;
	@RpcField("GROUP")
	private String group;
	@RpcField("TEAM")
	private String team;
	@RpcField("TEAM_TAG")
	private String teamTag;
	@RpcField("TEAM_CHANNELS")
	private String[] teamChannels;
	@RpcField("INTERFACE")
	private String interfaceSerialNumber;
	@RpcField("ROAMING")
	private Integer roaming;
	@RpcField("RX_MODE")
	private Integer rxMode;

	public String getAddress() {
		return address;
	}

	/**
	 * An unset index reads as 0, so a caller cannot tell a description without INDEX from one set
	 * to channel 0.
	 */
	public int getIndex() {
		return index == null ? 0 : index;
	}

	public String getType() {
		return type;
	}

	public void setAddress(String v) {
		address = v;
	}

	/**
	 * The int and boolean setters can set a member but never clear it back to null; only the
	 * String and array setters accept null, and null removes the member from the written struct
	 * again.
	 */
	public void setAesActive(int v) {
		aesActive = v;
	}

	public void setAvailableFirmwareVersion(String v) {
		availableFirmwareVersion = v;
	}

	public void setChildren(String[] v) {
		children = v;
	}

	public void setDirection(int v) {
		direction = v;
	}

	public void setFirmwareUpdateState(String v) {
		firmwareUpdateState = v;
	}

	public void setFirmwareVersion(String v) {
		firmwareVersion = v;
	}

	public void setFlags(int v) {
		flags = v;
	}

	public void setGroup(String v) {
		group = v;
	}

	public void setIndex(int v) {
		index = v;
	}

	public void setInterfaceSerialNumber(String v) {
		interfaceSerialNumber = v;
	}

	public void setLinkSourceRoles(String v) {
		linkSourceRoles = v;
	}

	public void setLinkTargetRoles(String v) {
		linkTargetRoles = v;
	}

	public void setParamSets(String[] v) {
		paramSets = v;
	}

	public void setParent(String v) {
		parent = v;
	}

	public void setParentType(String v) {
		parentType = v;
	}

	public void setRadioAddress(int v) {
		radioAddress = v;
	}

	public void setRoaming(int v) {
		roaming = v;
	}

	public void setRxMode(int v) {
		rxMode = v;
	}

	public void setSubtype(String v) {
		subtype = v;
	}

	public void setTeam(String v) {
		team = v;
	}

	public void setTeamChannels(String[] v) {
		teamChannels = v;
	}

	public void setTeamTag(String v) {
		teamTag = v;
	}

	public void setType(String v) {
		type = v;
	}

	public void setUpdatable(boolean v) {
		updatable = v;
	}

	public void setVersion(int v) {
		version = v;
	}

	/**
	 * Every member but address and version is ignored, so two descriptions of one address and
	 * version with different firmware or children are equal, and a HashSet keeps the first one
	 * added; Objects.equals also makes two descriptions with null address and null version equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceDescription && Objects.equals(address, ((DeviceDescription) o).address)
				&& Objects.equals(version, ((DeviceDescription) o).version);
	}

	/**
	 * Hashes exactly the two members equals compares, so equal descriptions always share a hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(address, version);
	}
}
