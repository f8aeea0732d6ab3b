package de.eq3.lib.groupadministration;

import java.util.Map;

public class GroupAdministrationService  {

	public void init(GroupPersistanceProviderFileSystem persistence, Map<String, IGroupService> services) {
	}
}
