package de.eq3.cbcs.devicemanagement;

/**
 * Where a device stands in teach-in and removal.
 */
public enum InclusionState {

	INCLUDED, ACCEPTED, TO_BE_EXCLUDED, REINCLUDE_REQUESTED, REINCLUDE_ACCEPTED;
}
