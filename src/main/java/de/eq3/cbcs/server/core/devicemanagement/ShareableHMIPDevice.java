package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import io.vertx.core.shareddata.Shareable;

public abstract class ShareableHMIPDevice extends HMIPDevice implements Shareable {


}
