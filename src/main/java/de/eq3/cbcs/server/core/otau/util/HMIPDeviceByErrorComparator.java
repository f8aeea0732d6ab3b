package de.eq3.cbcs.server.core.otau.util;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import java.util.Comparator;

public class HMIPDeviceByErrorComparator implements Comparator<HMIPDevice> {

	public int compare(HMIPDevice a, HMIPDevice b) {
		return 0;
	}
}
