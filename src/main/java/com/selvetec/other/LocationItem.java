/*
 * Colored item that also carries coordinates, an altitude and a separate name; ItemFilter searches
 * by this name while the adapters display the label.
 */
package com.selvetec.other;

public final class LocationItem extends ColoredItem
{
	private double latitude;
	private double longitude;
	private double altitude;
	private String name;
	
	public LocationItem(String code, String label, int color, double latitude, double longitude, double altitude, String name)
	{
		super(code, label, color);
		
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.name = name;
	}
	
	public final double getAltitude()
	{
		return altitude;
	}
	
	public final double getLatitude()
	{
		return latitude;
	}
	
	public final double getLongitude()
	{
		return longitude;
	}
	
	public final String getName()
	{
		return name;
	}
}
