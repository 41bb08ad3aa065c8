/*
 * Decides day or night from a UTC instant and a place. The fractional year gives the equation of
 * time and the sun's declination, these give true solar time and the hour angle, and the cosine of
 * the sun's zenith is compared with that of the sunset zenith.
 */
package com.calvitra.piniondeskclock;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Tells whether the sun is up at a place and instant, from its declination, the equation of time
 * and the hour angle.
 */
public class SunsetCalc {

    // Zenith of the sun's centre at sunrise and sunset: 90 degrees plus refraction and its radius.
    private static final double SUNSET_ZENITH = 90.833;

    /**
     * @return 0 while the sun is above the horizon, 1 otherwise
     */
    public static int calculateTwilight(long timeMillis, double latitude, double longitude) {
	// Only UTC fields are read, so the device's time zone never changes the result.
	Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	utc.setTimeInMillis(timeMillis);
	// Minutes since UTC midnight: 13:30:30 gives 810.5.
	double minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)
	   + utc.get(Calendar.SECOND) / 60.0;
	// Fractional year in radians
	double g = 2 * Math.PI / 365 * (utc.get(Calendar.DAY_OF_YEAR) - 1 + (minutes / 60 - 12) / 24);
	// Minutes by which solar time differs from clock time.
	double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
	   - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
	double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g)
	   - 0.006758 * Math.cos(2 * g) + 0.000907 * Math.sin(2 * g)
	   - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
	// True solar time in minutes, then the hour angle in degrees
	double solarTime = minutes + eqTime + 4 * longitude;
	// Four solar minutes make one degree, so solar noon at 720 minutes gives an angle of 0;
	// longitude is in degrees east.
	double hourAngle = Math.toRadians(solarTime / 4 - 180);
	double lat = Math.toRadians(latitude);
	double cosZenith = Math.sin(lat) * Math.sin(decl)
	   + Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle);
	// The exact sunset zenith counts as night.
	return cosZenith > Math.cos(Math.toRadians(SUNSET_ZENITH)) ? 0 : 1;
    }
}
