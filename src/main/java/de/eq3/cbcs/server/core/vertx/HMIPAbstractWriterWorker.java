package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.hmipcommand.ICommand;
import de.eq3.cbcs.hmipcommand.SendInclusionAcceptWithLocalKey;
import de.eq3.cbcs.lib.communicationadapter.ICommunicationAdapter;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import io.vertx.core.AbstractVerticle;

public abstract class HMIPAbstractWriterWorker extends AbstractVerticle {

	protected abstract void addLinkPartner(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void removeLinkPartner(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void setAddress(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected void getInclusionData(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command) {
	}

	protected abstract void getConnectionData(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void exececuteCommadapterFactoryResetCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void exececuteCommadapterGetDutyCycleCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void exececuteCommadapterGetCarrierSenseCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void exececuteCommadapterGetDefaultIpCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void sendProtocolFrameOnOtauInterval(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void cancelOtauInterval(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected abstract void sendInclusionAcceptWithLocalKey(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, SendInclusionAcceptWithLocalKey command);

	protected abstract void disconnectAccessPoint(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter, ICommand command);

	protected void abortTransaction(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter) {
	}

	protected void handleNextCommand(ShareableHMIPAccessPoint ap, ICommunicationAdapter adapter) {
	}
}
