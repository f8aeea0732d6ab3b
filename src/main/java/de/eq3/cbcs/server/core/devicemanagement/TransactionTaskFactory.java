package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.devicemanagement.LinkState;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionAcceptFrame;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;
import io.vertx.core.Vertx;
import java.util.List;

public class TransactionTaskFactory  {

	public static Transaction createExcludeTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, boolean b, String callerId, int requestId) throws InvalidParameterLengthException {
		return null;
	}

	public static Transaction createInclusionAcceptTransaction(byte[] newAddress, int operationMode, DeviceInclusionAcceptFrame frame, IDevice device, String callerId, byte[] routerAddress) throws InvalidParameterLengthException {
		return null;
	}

	public static Transaction createUnsolicitedRouteResponseTransaction(IDevice device, int operationMode, String callerId, byte[] routerAddress) throws InvalidParameterLengthException {
		return null;
	}

	public static Transaction createCreateLinkTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex, IDevice partner, int partnerChannelIndex, String callerId, int requestId, LinkState state) {
		return null;
	}

	public static Transaction createRemoveLinkTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex, LinkPartner partner, String callerId, int requestId) {
		return null;
	}

	public static Transaction createCreateCentralDeviceLinkTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex, int centralChannelIndex, String callerId, int requestId, LinkState state) {
		return null;
	}

	public static Transaction createRemoveCentralDeviceLinkTransaction(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex, int centralChannelIndex, String callerId, int requestId) {
		return null;
	}

	public static Transaction createRequestLinksTransaction(ShareableHMIPAccessPoint accessPoint, IDevice device, int channelIndex, String callerId, int requestId, byte startIndex) {
		return null;
	}

	public static Transaction createNewOTAUTransaction(IAccessPoint accessPoint, OTAUFrame frame, String callerId, int requestId, List<IDevice> devices) {
		return null;
	}
}
