package de.eq3.cbcs.lib.communicationadapter;

public interface ICommunicationAdapter  {


}
