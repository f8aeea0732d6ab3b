package de.eq3.cbcs.devicedescription.channelspecification.stateparameter;

/**
 * Values of SMOKE_DETECTOR_TEST_RESULT (the smoke detector's channel type in devicetypes.json lists the same).
 */
public enum SmokeDetectorTestResult {

	NONE, SMOKE_TEST_OK, SMOKE_TEST_FAILED, COMMUNICATION_TEST_SENT, COMMUNICATION_TEST_OK;
}
