/*
 * Application subclass that builds the app-wide objects once in onCreate and hands them to
 * activities, services and the socket client. The getters return null if they are called before
 * onCreate runs. The event bus is not stored here: every call returns EventBus's process-wide
 * default instance, so all components post and subscribe on one shared bus.
 */
package com.cynorio;

import android.app.Application;

import com.cynorio.location.LocationManager;
import com.cynorio.socket.SocketClient;

import de.greenrobot.event.EventBus;

public class App extends Application {

    private Preferences preferences;
    private SocketClient client;
    private LocationManager locationManager;
    private ActivityLifecycleObserver activityLifecycleObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(this);
        client = new SocketClient(this);
        // The constructor registers this object as a broadcast receiver on the application
        // context, so GPS provider changes are watched for the whole life of the process.
        locationManager = new LocationManager(this);
        activityLifecycleObserver = new ActivityLifecycleObserver();
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public SocketClient getClient() {
        return client;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public ActivityLifecycleObserver getActivityLifecycleObserver() {
        return activityLifecycleObserver;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
