/*
 * Watches for location provider changes and tells registered listeners whenever GPS is found to be
 * off. The constructor registers this object as a receiver with the given context, and each
 * providers-changed broadcast checks GPS again through LocationUtils. A broadcast that leaves GPS
 * on notifies no one.
 */
package com.cynorio.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class LocationManager extends BroadcastReceiver {

    /**
     * Listeners are called in the order they were registered, and adding the same one twice makes
     * it fire twice.
     */
    private final List<GpsDisableListener> gpsDisableListeners = new ArrayList<>();

    public LocationManager(Context context) {
        context.registerReceiver(this, new IntentFilter(android.location.LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast does not say which provider changed, so the current GPS state is queried
        // instead.
        if (!LocationUtils.isGpsEnabled(context)) {
            // A listener must not add or remove listeners from inside onGpsDisabled, because
            // changing the list during this for-each loop throws ConcurrentModificationException.
            for (GpsDisableListener listener : gpsDisableListeners) {
                listener.onGpsDisabled();
            }
        }
    }

    public void addGpsDisableListener(GpsDisableListener listener) {
        gpsDisableListeners.add(listener);
    }

    public void removeGpsDisableListener(GpsDisableListener listener) {
        gpsDisableListeners.remove(listener);
    }

    public interface GpsDisableListener {
        void onGpsDisabled();
    }
}
