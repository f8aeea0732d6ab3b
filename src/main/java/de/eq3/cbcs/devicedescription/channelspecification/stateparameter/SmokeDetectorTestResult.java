package de.eq3.cbcs.devicedescription.channelspecification.stateparameter;

public enum SmokeDetectorTestResult  {

	SMOKE_TEST_OK;


}
