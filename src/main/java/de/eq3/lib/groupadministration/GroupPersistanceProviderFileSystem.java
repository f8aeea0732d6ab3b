package de.eq3.lib.groupadministration;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import io.vertx.core.json.DecodeException;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the groups in one file: a JSON array of group objects. A missing file means no groups.
 */
public class GroupPersistanceProviderFileSystem {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(GroupPersistanceProviderFileSystem.class);

    private final File file;

    public GroupPersistanceProviderFileSystem(final String path) {
        this.file = new File(path);
    }

    /** The stored groups; none when the file is missing or unreadable. */
    public List<JsonObject> load() {
        final List<JsonObject> groups = new ArrayList<>();
        if (file.exists()) {
            try {
                new JsonArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).forEach(g -> groups.add((JsonObject) g));
            } catch (IOException | DecodeException | ClassCastException e) {
                logger.error("Cannot read the groups from {}", file, e);
            }
        }
        return groups;
    }
}
