/*
 * Stateless helpers for the two location checks the app makes: whether fine location permission is
 * granted and whether the GPS provider is on right now.
 */
package com.cynorio.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class LocationUtils {

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsEnabled(Context context) {
        // Uses the platform's location service rather than this package's class of the same name,
        // which is why the name is fully qualified.
        return ((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }
}
