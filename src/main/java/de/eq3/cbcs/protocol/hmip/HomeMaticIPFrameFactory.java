package de.eq3.cbcs.protocol.hmip;

import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

public class HomeMaticIPFrameFactory  {

	public static IHomeMaticIPFrame parseFrameData(byte[] data) throws InvalidEnumValueException, InvalidParameterLengthException {
		return null;
	}

	public static IHomeMaticIPFrame createUnconditionalSwitchCommand(byte[] source, byte[] destination, boolean b1, byte appSequenceNumber, byte channel, boolean longPress, byte eventCounter, boolean b2) {
		return null;
	}

	public static OTAUFrame createOtauDoUpdateCommandFrame(byte[] source, byte[] destination, boolean b, byte appSequenceNumber, byte[] firmwareMac, ListenerMode mode) {
		return null;
	}

	public static OTAUFrame createOtauInitCommand(byte[] source, byte[] destination, boolean b, byte appSequenceNumber, int manufacturerCode, int deviceType, int major, int minor, int patch, int dataSize, byte updateId, ListenerMode mode) {
		return null;
	}

	public static OTAUFrame createOtauDataCommand(byte[] source, byte[] destination, boolean b, byte appSequenceNumber, byte updateId, int frameAddress, byte[] data, ListenerMode mode) {
		return null;
	}

	public static OTAUFrame createOtauEndCommand(byte[] source, byte[] destination, boolean b, byte appSequenceNumber, byte updateId, ListenerMode mode) {
		return null;
	}
}
