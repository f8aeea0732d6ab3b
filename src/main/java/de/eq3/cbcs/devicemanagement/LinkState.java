package de.eq3.cbcs.devicemanagement;

public enum LinkState  {

	TO_BE_ADDED, TO_BE_ADDED_AND_CONFIGURED, TO_BE_CONFIGURED, TO_BE_REMOVED;


}
