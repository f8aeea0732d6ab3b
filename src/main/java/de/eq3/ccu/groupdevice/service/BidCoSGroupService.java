package de.eq3.ccu.groupdevice.service;

import de.eq3.lib.groupadministration.IGroupService;

public class BidCoSGroupService implements IGroupService {

	public BidCoSGroupService(Object groupDefinitionProvider, Object groupMemberProvider, Object groupDeviceHandler) {
	}
}
