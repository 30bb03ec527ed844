package com.selvetec.traker;

/**
 * A parking stop drawn on the route map.
 */
public final class ParkingSpot 
{
	int index = 0;
	/**
	 * Decimal degrees; RouteDrawTask scales them by 1E6.
	 */
	double longitude = 0;
	double latitude = 0;
	String name = "";
	double speed = 0;
}
