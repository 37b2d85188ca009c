// Stand-in for Google Play services' LocationRequest: the priority constant MainActivity uses.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
