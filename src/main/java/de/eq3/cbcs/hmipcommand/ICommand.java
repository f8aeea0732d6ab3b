package de.eq3.cbcs.hmipcommand;

public interface ICommand  {

	CommandTypes getCommunicationAdapterCommandType();

	long getTimeoutInMilliseconds();
}
