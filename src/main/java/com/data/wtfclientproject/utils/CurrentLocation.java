package com.data.wtfclientproject.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Hands the device's last fix from its enabled location providers, or null when there is none,
 * to a LocationResult.
 */
public class CurrentLocation
{
	public void getLocation(Context context, LocationResult result)
	{
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try
		{
			for (String provider : manager.getProviders(true))
			{
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
				{
					best = location;
				}
			}
		}
		catch (SecurityException e)
		{
			// Location permission not granted: no fix.
		}
		result.gotLocation(best);
	}

	public static abstract class LocationResult
	{
		public abstract void gotLocation(Location location);
	}
}
