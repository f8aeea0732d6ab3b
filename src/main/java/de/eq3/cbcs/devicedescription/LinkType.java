package de.eq3.cbcs.devicedescription;

public enum LinkType  {

	;


}
