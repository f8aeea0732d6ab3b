package de.eq3.cbcs.devicemanagement;

public enum InclusionState  {

	INCLUDED, ACCEPTED, TO_BE_EXCLUDED, REINCLUDE_REQUESTED, REINCLUDE_ACCEPTED;


}
