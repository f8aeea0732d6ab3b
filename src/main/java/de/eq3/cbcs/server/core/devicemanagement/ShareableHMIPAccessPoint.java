package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPAccessPoint;
import io.vertx.core.shareddata.Shareable;

public abstract class ShareableHMIPAccessPoint extends HMIPAccessPoint implements Shareable {


}
