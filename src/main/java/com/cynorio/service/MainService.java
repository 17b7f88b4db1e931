/*
 * Background service that keeps the socket connection open for as long as it lives. onCreate
 * registers it on the event bus and starts connecting, and onDestroy unregisters it and closes the
 * socket. Posting a StopEvent on the bus makes the service stop itself.
 */
package com.cynorio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cynorio.App;

public class MainService extends Service {

    private App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (App) getApplication();
        app.getEventBus().register(this);
        app.getClient().connect();
    }

    public void onEvent(StopEvent event) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        app.getClient().close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a plain Binder with no methods. Binding only serves to keep the service
        // alive.
        return new Binder();
    }

    public static class StopEvent {
    }
}
