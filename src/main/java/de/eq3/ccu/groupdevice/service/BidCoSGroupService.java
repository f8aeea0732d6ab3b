package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.server.VirtualDeviceHandlerRega;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.IGroupService;

/**
 * The group service of the BidCoS group devices: group definitions and members from the group administration, the
 * group devices on ReGa's side.
 */
public class BidCoSGroupService implements IGroupService {

    private final GroupAdministrationService groupDefinitionProvider;
    private final GroupAdministrationService groupMemberProvider;
    private final VirtualDeviceHandlerRega groupDeviceHandler;

    public BidCoSGroupService(final GroupAdministrationService groupDefinitionProvider,
            final GroupAdministrationService groupMemberProvider, final VirtualDeviceHandlerRega groupDeviceHandler) {
        this.groupDefinitionProvider = groupDefinitionProvider;
        this.groupMemberProvider = groupMemberProvider;
        this.groupDeviceHandler = groupDeviceHandler;
    }
}
