package de.eq3.cbcs.devicedescription.channelspecification.stateparameter;

/**
 * The value of SMOKE_DETECTOR_TEST_RESULT that the legacy notifications test for (devicetypes.json lists all values).
 */
public enum SmokeDetectorTestResult {

	SMOKE_TEST_OK;
}
