/*
 * Binds an activity to MainService and later unbinds it. BIND_AUTO_CREATE creates the service on
 * the first bind. Both connection callbacks are empty, because the binder is never used.
 */
package com.cynorio.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class ServiceConnection implements android.content.ServiceConnection {

    private final Activity activity;

    public ServiceConnection(Activity activity) {
        this.activity = activity;
    }

    public void bindService() {
        activity.bindService(new Intent(activity, MainService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Call this only after bindService on the same instance. The platform throws
     * IllegalArgumentException when asked to unbind a connection that is not bound.
     */
    public void unbindService() {
        activity.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
