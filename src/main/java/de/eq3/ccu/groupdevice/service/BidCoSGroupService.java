package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.server.VirtualDeviceHandlerRega;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.IGroupService;

/**
 * The group service of the BidCoS group devices (group definitions and members from the group administration, the
 * group devices on ReGa's side); this server offers no group operation, so it keeps none of them.
 */
public class BidCoSGroupService implements IGroupService {

    public BidCoSGroupService(final GroupAdministrationService groupDefinitionProvider,
            final GroupAdministrationService groupMemberProvider, final VirtualDeviceHandlerRega groupDeviceHandler) {
    }
}
