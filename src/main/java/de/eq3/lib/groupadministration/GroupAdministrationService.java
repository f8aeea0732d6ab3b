package de.eq3.lib.groupadministration;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import io.vertx.core.json.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The groups of devices, kept by a {@link GroupPersistanceProviderFileSystem}, and the service of each group type.
 */
public class GroupAdministrationService {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(GroupAdministrationService.class);

    private List<JsonObject> groups = Collections.emptyList();

    private Map<String, IGroupService> services = Collections.emptyMap();

    /** Loads the stored groups. */
    public void init(final GroupPersistanceProviderFileSystem persistence, final Map<String, IGroupService> services) {
        this.services = services;
        this.groups = persistence.load();
        logger.info("{} groups loaded; group types {}", groups.size(), services.keySet());
    }
}
