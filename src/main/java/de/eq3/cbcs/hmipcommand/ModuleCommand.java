package de.eq3.cbcs.hmipcommand;

/**
 * A call on the radio module itself (no frame to a device); the module answers it within the timeout.
 */
public class ModuleCommand implements ICommand {

	public static final long MODULE_TIMEOUT = 5000;

	private final CommandTypes type;

	public ModuleCommand(CommandTypes type) {
		this.type = type;
	}

	@Override
	public CommandTypes getCommunicationAdapterCommandType() {
		return type;
	}

	@Override
	public long getTimeoutInMilliseconds() {
		return MODULE_TIMEOUT;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + type + "]";
	}
}
