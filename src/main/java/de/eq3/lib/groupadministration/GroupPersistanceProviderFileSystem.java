package de.eq3.lib.groupadministration;

public class GroupPersistanceProviderFileSystem  {

	public GroupPersistanceProviderFileSystem(String path) {
	}
}
