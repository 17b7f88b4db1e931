/*
 * Base screen behaviour shared by the activities that extend it. Every lifecycle step is reported
 * to the app's lifecycle observer. Each resume rechecks blacklisted installed apps, location and
 * GPS, and phone-state and storage permissions, then subscribes to the event bus and GPS-disable
 * notifications; onPause undoes both subscriptions. onStart binds a fresh service connection and
 * onStop unbinds it. Socket events drive a top "connecting" snackbar and a delayed-hide progress
 * overlay, while menu clicks open the message dialog or settings, whose return restarts the
 * activity so the chosen theme takes effect.
 */
package com.cynorio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.location.LocationManager;
import com.cynorio.location.LocationUtils;
import com.cynorio.service.MainService;
import com.cynorio.service.ServiceConnection;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.packet.SosPacket;
import com.cynorio.ui.fragment.dialog.AlertDialogFragment;
import com.cynorio.ui.fragment.dialog.EnableGpsDialogFragment;
import com.cynorio.ui.fragment.dialog.ForbiddenAppDialog;
import com.cynorio.ui.fragment.dialog.SendMessageDialogFragment;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener,
        LocationManager.GpsDisableListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Of the permission codes, only REQUEST_LOCATION gets result handling in
     * onRequestPermissionsResult; the other results are ignored.
     */
    private static final int REQUEST_LOCATION = 1000;
    private static final int REQUEST_READ_PHONE_STATE = 1001;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1002;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 1003;
    private static final int REQUEST_USE_FULL_SCREEN_INTENT = 1004;
    private static final int REQUEST_SYSTEM_ALERT_WINDOW = 1005;
    /**
     * Passed to startActivityForResult for settings; onActivityResult matches it to reapply the
     * theme.
     */
    static final int REQUEST_PREFERENCES = 1;
    App app;
    View progressLayout;
    private Runnable progressVisibility;
    private Snackbar connectingSnackbar;
    private ServiceConnection mConnection;
    private EnableGpsDialogFragment enableGpsDialogFragment;
    /**
     * The dialog text comes from the danger flag at show time. The click re-reads the flag and
     * sends its negation, so an SOS that is on is switched off and vice versa.
     */
    View.OnClickListener dangerButtonClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View view) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
            alertDialogFragment.setMessage(app.getPreferences().isInDanger() ? getString(R.string.disable_sos) : getString(R.string.enable_sos));
            alertDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    app.getClient().send(new SosPacket(!app.getPreferences().isInDanger()));
                }
            });
            alertDialogFragment.show(BaseActivity.this);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREFERENCES) {
            applyTheme();
        }
    }

    @CallSuper
    @Override
    protected void onPause() {
        Log.d(TAG, "[onPause] " + BaseActivity.this.getClass().getSimpleName());
        // Unregistering here, before super.onPause, pairs with registerSticky in onResume so a
        // paused screen gets no event-bus callbacks.
        app.getEventBus()
                .unregister(BaseActivity.this);
        app
                .getLocationManager()
                .removeGpsDisableListener(BaseActivity.this);
        app
                .getActivityLifecycleObserver()
                .onActivityPaused(BaseActivity.this);
        super.onPause();
    }

    @CallSuper
    @Override
    protected void onResume() {
        Log.d(TAG, "[onResume] " + BaseActivity.this.getClass().getSimpleName());
        // These checks run on every resume, so a permission or GPS setting changed outside the app
        // is noticed when the user returns.
        checkInstalledApps();
        checkGPSEnabled();
        checkReadPhoneStatePermission();
        checkWriteExternalStoragePermission();
        checkReadExternalStoragePermission();
        // Sticky registration redelivers the last posted events at once, so a connection state
        // posted while paused shows or hides the snackbar on return.
        app
                .getEventBus()
                .registerSticky(BaseActivity.this);
        app.getLocationManager()
                .addGpsDisableListener(BaseActivity.this);
        app
                .getActivityLifecycleObserver()
                .onActivityResumed(BaseActivity.this);
        super.onResume();
    }

    @CallSuper
    @Override
    protected void onStart() {
        Log.d(TAG, "[onStart] " + BaseActivity.this.getClass().getSimpleName());
        app
                .getActivityLifecycleObserver()
                .onActivityStarted(BaseActivity.this);
        super.onStart();
        // A new connection object is created and bound on every start; onStop relies on this field
        // being set by the preceding onStart.
        bindService();
    }

    private void bindService() {
        mConnection = new ServiceConnection(BaseActivity.this);
        mConnection.bindService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION: {
                // With a single grant, checkGPSEnabled runs again and moves on to the GPS-enabled
                // check. If the user refused and Android will no longer show a rationale, the app
                // settings screen is opened so the permission can be granted there.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkGPSEnabled();
                } else {
                    Utils.makeToast(this, getString(R.string.access_fine_location_permission_required));
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION"))
                        Utils.launchAppSettings(this);
                }
                break;
            }
        }
    }

    void checkInstalledApps() {
        // A dialog is shown for each listed package that yields a label, that is, one that is
        // installed. Two installed packages give two dialogs.
        String[] blackListedApps = getResources().getStringArray(R.array.blacklisted_apps);
        for (String packageName : blackListedApps) {
            String appName = Utils.getApplicationLabel(BaseActivity.this, packageName);
            if (appName != null) {
                ForbiddenAppDialog.show(BaseActivity.this, appName, packageName);
            }
        }
    }

    void checkGPSEnabled() {
        // The branches run in order: request permission, else warn about GPS, else close any
        // warning shown earlier. The warning cannot be cancelled, so it stays until a later check
        // finds GPS on.
        if (!LocationUtils.hasLocationPermission(BaseActivity.this)) {
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, REQUEST_LOCATION);
        } else if (!LocationUtils.isGpsEnabled(BaseActivity.this)) {
            enableGpsDialogFragment = EnableGpsDialogFragment.newInstance();
            enableGpsDialogFragment.setCancelable(false);
            Utils.showDialog(enableGpsDialogFragment, getSupportFragmentManager());
        }else if (enableGpsDialogFragment != null){
            // The field keeps the fragment after dismissal, so later calls dismiss it again; any
            // exception from dismiss is printed and ignored.
            try {
                enableGpsDialogFragment.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    void checkUseFullScreenIntentPermission() {
        if (ActivityCompat.checkSelfPermission(BaseActivity.this, "android.permission.USE_FULL_SCREEN_INTENT") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{"android.permission.USE_FULL_SCREEN_INTENT"}, REQUEST_USE_FULL_SCREEN_INTENT);
        }
    }

    void checkReadPhoneStatePermission() {
        if (ActivityCompat.checkSelfPermission(BaseActivity.this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{"android.permission.READ_PHONE_STATE"}, REQUEST_READ_PHONE_STATE);
        }
    }

    void checkSystemAlertWindowPermission() {
        if (ActivityCompat.checkSelfPermission(BaseActivity.this, "android.permission.SYSTEM_ALERT_WINDOW") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, REQUEST_SYSTEM_ALERT_WINDOW);
        }
    }

    void checkWriteExternalStoragePermission() {
        if (ActivityCompat.checkSelfPermission(BaseActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    void checkReadExternalStoragePermission() {
        if (ActivityCompat.checkSelfPermission(BaseActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    private void applyTheme() {
        // just reload activity to new theme
        Intent intent = getIntent();
        // The same intent is relaunched, and the new instance's onCreate calls setBaseTheme, which
        // reads the theme saved by settings.
        finish();
        startActivity(intent);
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] " + BaseActivity.this.getClass().getSimpleName());
        app = (App) getApplication();
        // The theme must be set before super.onCreate, and so before any view is inflated, or the
        // new preference would not apply.
        setBaseTheme();
        app.getActivityLifecycleObserver()
                .onActivityCreated(BaseActivity.this);
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @CallSuper
    @Override
    protected void onStop() {
        Log.d(TAG, "[onStop] " + BaseActivity.this.getClass().getSimpleName());
        app
                .getActivityLifecycleObserver()
                .onActivityStopped(BaseActivity.this);
        super.onStop();
        // Unbinding after super.onStop matches the bind done in onStart; every start/stop pair
        // creates and releases one connection.
        mConnection.unbindService();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestroy] " + BaseActivity.this.getClass().getSimpleName());
        app
                .getActivityLifecycleObserver()
                .onActivityDestroyed(BaseActivity.this);
        super.onDestroy();
    }

    void setBaseTheme() {
        setTheme(app.getPreferences().getCurrentTheme());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SocketEvents.ConnectionStateEvent event) {
        // Only these two state values change the snackbar; any other state leaves it as it is.
        if (event.state == 3) {
            showConnecting(true);
        } else if (event.state == 4) {
            showConnecting(false);
        }
    }

    /**
     * Both branches use the same cached snackbar, so a hide dismisses the one shown earlier, not a
     * new instance.
     */
    public void showConnecting(boolean show) {
        Snackbar connectingSnackbar = getConnectingSnackbar();
        if (show) {
            connectingSnackbar.show();
        } else {
            connectingSnackbar.dismiss();
        }
    }

    @NonNull
    private Snackbar getConnectingSnackbar() {
        if (connectingSnackbar != null) {
            return connectingSnackbar;
        }
        // The snackbar is built lazily, once per activity, on the content root. The cast assumes
        // its view uses FrameLayout layout params, which lets TOP gravity move it to the top of
        // the screen.
        connectingSnackbar = Snackbar.make(findViewById(android.R.id.content), R.string.conecting_message, Snackbar.LENGTH_INDEFINITE);
        View view = connectingSnackbar.getView();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        view.setLayoutParams(layoutParams);
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        connectingSnackbar.setAction(android.R.string.cancel, new ViewOnClickListener() {
            @Override
            public void onViewClick(View view) {
                // The cancel action stops the service by event, drops sticky events so a new
                // screen does not receive the old state, closes the client, and then returns to
                // AuthActivity.
                app.getEventBus().post(new MainService.StopEvent());
                app.getEventBus().removeAllStickyEvents();
                app.getClient().close();
                BaseActivity.this.finish();
                AuthActivity.start(app);
            }
        });
        return connectingSnackbar;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SocketEvents.ExceptionEvent event) {
        // Any socket exception is treated as a lost connection and shows the snackbar until a
        // later state event hides it.
        showConnecting(true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SocketEvents.PendingResponseEvent event) {
        showPending(event.pending);
    }

    public void showPending(final boolean show) {
        showProgressLayout(show, R.string.wait);
    }

    public void showProgressLayout(final boolean show, @StringRes int text) {
        // Screens without a progress_layout view get null here, and the call does nothing.
        final View progressLayout = getProgressLayout();
        if (progressLayout != null) {
            TextView textView = progressLayout.findViewById(R.id.progress_text);
            textView.setText(text);
            // hiding is delayed so the layout does not flicker
            progressLayout.removeCallbacks(progressVisibility);
            progressLayout.postDelayed(progressVisibility = new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }, show ? 0 : 1000);
        }
    }

    private View getProgressLayout() {
        // The lookup is cached once it finds the view; while it returns null, every call searches
        // again.
        return progressLayout == null ? progressLayout = findViewById(R.id.progress_layout) : progressLayout;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for unknown item ids so other handlers can process them.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_send_message:
                SendMessageDialogFragment.show(BaseActivity.this);
                break;
            case R.id.menu_item_settings:
                // The request code makes onActivityResult restart this activity to apply any theme
                // change made in settings.
                startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_PREFERENCES);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    // stub
    void prepareMenu(Menu menu) {
    }

    boolean isSessionStarted() {
        // Reads the session flag from preferences on each call; nothing is cached here.
        return app.getPreferences().isSessionOpened();
    }

    @Override
    public void onGpsDisabled() {
        // This dialog comes from the static helper, not the enableGpsDialogFragment field, so
        // checkGPSEnabled's dismiss branch does not close it.
        EnableGpsDialogFragment.show(BaseActivity.this);
    }
}
