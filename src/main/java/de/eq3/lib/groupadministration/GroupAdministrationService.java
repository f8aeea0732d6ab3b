package de.eq3.lib.groupadministration;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.util.Map;

/**
 * The groups of devices, kept by a {@link GroupPersistanceProviderFileSystem}, and the service of each group type.
 */
public class GroupAdministrationService {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(GroupAdministrationService.class);

    /** Loads the stored groups. */
    public void init(final GroupPersistanceProviderFileSystem persistence, final Map<String, IGroupService> services) {
        logger.info("{} groups loaded; group types {}", persistence.load().size(), services.keySet());
    }
}
