package de.eq3.cbcs.lib.communicationadapter;

public enum BurstMode  {

	Normal, Burst, TrippleBurst;


}
