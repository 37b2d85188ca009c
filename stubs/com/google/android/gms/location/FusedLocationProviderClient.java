// Stand-in for Google Play services' fused location client: hands on to the platform LocationManager
// and answers with real Tasks from play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = context.getSystemService(LocationManager.class);
    }

    /** The newest last known fix of the enabled providers, or null when there is none. */
    public Task<Location> getLastLocation() {
        Location lastLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(lastLocation);
        return source.getTask();
    }

    /** A fresh fix from GPS for high accuracy, else from the network provider; null when none comes. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        String provider = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        TaskCompletionSource<Location> source = new TaskCompletionSource<>(cancellationToken);
        locationManager.getCurrentLocation(provider, null, context.getMainExecutor(), source::trySetResult);
        return source.getTask();
    }
}
