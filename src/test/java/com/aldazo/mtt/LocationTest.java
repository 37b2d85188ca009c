/*
 * Checks that the bridge's getCurrentLocation answers the page through callbackGetCurrentLocation
 * with either an error result or the coordinates of a fresh fix, and supplies the fix() helper
 * that PhotoTest also uses for distances.
 */
package com.aldazo.mtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;

public class LocationTest extends AppHost {

    /** A fix at latitude, longitude 126.9780 (1 km is about 0.009 degrees of latitude). */
    static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(126.9780);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void getCurrentLocationAnswersWithTheFixOrAnError() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // With GPS switched off the call answers before any fix, with result 1 and a message.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        android.getCurrentLocation("{\"callbackId\":\"43\"}");
        assertEquals("javascript:callbackGetCurrentLocation('43', {\"result\":1,\"message\":\"위치 정보를 사용할 수 없습니다.\"})", js());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.getCurrentLocation("{\"callbackId\":\"42\"}");
        // The answer waits for this simulated fix; result 0 carries its coordinates, with 126.9780
        // printed as Java's double text 126.978.
        shadowOf(locationManager).simulateLocation(fix(37.5665));
        assertEquals("javascript:callbackGetCurrentLocation('42', {\"result\":0,\"latitude\":37.5665,\"longitude\":126.978})", js());
    }
}
