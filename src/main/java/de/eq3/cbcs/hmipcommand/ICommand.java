package de.eq3.cbcs.hmipcommand;

/**
 * A task of a transaction that the writer carries out through the radio module.
 */
public interface ICommand {

	CommandTypes getCommunicationAdapterCommandType();

	/**
	 * @return how long the writer waits for the command to be done before it retries it
	 */
	long getTimeoutInMilliseconds();
}
