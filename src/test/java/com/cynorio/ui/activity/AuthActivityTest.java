/*
 * Robolectric tests that drive AuthActivity end to end. launch grants the given permissions and
 * runs the activity up to resumed, and the helpers idle the main looper before checking dialogs,
 * snackbars, fragments and started intents. The tests cover startup and theme switching, the SOS
 * and message flow over a real local socket, the warning for an installed forbidden package, and
 * the location permission and GPS prompts. tearDown unregisters the activity from the default
 * EventBus, which outlives each test, so one test's subscriptions do not leak into the next.
 */
package com.cynorio.ui.activity;

import static android.Manifest.permission.*;
import static android.support.v7.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.TextView;
import com.cynorio.*;
import com.cynorio.service.MainService;
import com.cynorio.socket.SocketEvents.ConnectionStateEvent;
import java.io.*;
import java.net.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private ActivityController<AuthActivity> controller;
    private AuthActivity activity;

    @After
    public void tearDown() {
        app.getEventBus().unregister(activity);
    }

    private void launch(String... granted) {
        shadowOf(app).grantPermissions(granted);
        controller = Robolectric.buildActivity(AuthActivity.class).setup();
        activity = controller.get();
    }

    private AlertDialog dialog() {
        // Pending main-thread work, such as a dialog that was just posted for showing, must run
        // before the latest dialog is read.
        main.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click lets the button handler and the dismissal finish before the next
        // check.
        main.idle();
    }

    private void menu(int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private boolean barShown() {
        main.idle();
        // The snackbar counts as shown exactly when its text view is present in the activity's
        // view hierarchy.
        return activity.findViewById(R.id.snackbar_text) != null;
    }

    private int dialogs() {
        main.idle();
        // Counts every attached fragment, which these tests treat as the number of open dialog
        // fragments.
        return activity.getSupportFragmentManager().getFragments().size();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void gps(boolean enabled) {
        // After the shadow provider state changes, idling lets any resulting broadcast reach the
        // app's receivers.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled("gps", enabled);
        main.idle();
    }

    @Test
    public void startAndSettings() {
        // With no permissions granted, launching should keep the screen on, request
        // READ_EXTERNAL_STORAGE first and bind one service connection.
        launch();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The settings menu starts SettingsActivity for a result. Checking dark_theme there and
        // returning should restart AuthActivity with the dark theme.
        menu(R.id.menu_item_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        ((CheckBoxPreference) Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().findPreference("dark_theme")).setChecked(true);
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(R.style.AppTheme_Dark, Robolectric.buildActivity(AuthActivity.class, nextStarted()).setup().get().getThemeResId());
        // Stopping the activity must unbind the connection it bound when it launched.
        controller.pause().stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void connection() throws Exception {
        launch();
        View sos = activity.findViewById(R.id.danger_button);
        // Before any server is listening, confirming the SOS prompt leaves the snackbar showing.
        sos.performClick();
        press(BUTTON_POSITIVE);
        assertTrue(barShown());
        // The test acts as the server on local port 5000 with 5-second timeouts, so a client that
        // never connects fails the test instead of hanging.
        ServerSocket server = new ServerSocket(5000);
        server.setSoTimeout(5000);
        // Creating the service makes the client connect, and accept then takes that connection.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        Socket socket = server.accept();
        socket.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // The short sleep gives the reader thread time to post its connected state. After that the
        // snackbar is gone and the session counts as started.
        Thread.sleep(500);
        assertFalse(barShown());
        assertTrue(activity.isSessionStarted());
        // Cancelling the first prompt sends nothing. The next prompt offers to enable SOS, and
        // confirming it sends "SOS true" and shows the progress layout while the reply is pending.
        sos.performClick();
        press(BUTTON_NEGATIVE);
        sos.performClick();
        assertEquals(app.getString(R.string.enable_sos), message());
        press(BUTTON_POSITIVE);
        assertEquals("SOS true", in.readLine());
        assertEquals(View.VISIBLE, activity.progressLayout.getVisibility());
        // The server's reply both stores the danger flag and clears the pending state. The
        // progress layout then hides, and the next prompt offers to disable SOS.
        socket.getOutputStream().write("SOS true\n".getBytes());
        Thread.sleep(500);
        main.idle();
        main.idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        sos.performClick();
        assertEquals(app.getString(R.string.disable_sos), message());
        // Sending an empty message gives the toast. Typing "hi" into the dialog's custom view
        // sends "MESSAGE hi".
        menu(R.id.menu_item_send_message);
        press(BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_send_message);
        ((TextView) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).setText("hi");
        press(BUTTON_POSITIVE);
        assertEquals("MESSAGE hi", in.readLine());
        // Posting state 3 again brings the snackbar back. Its action should stop the service,
        // remove the sticky state, end the session and restart this activity.
        app.getEventBus().post(new ConnectionStateEvent(3));
        assertTrue(barShown());
        activity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(app.getEventBus().getStickyEvent(ConnectionStateEvent.class));
        assertFalse(activity.isSessionStarted());
        assertEquals(activity.getComponentName(), nextStarted().getComponent());
    }

    @Test
    public void forbiddenApp() {
        // A package is installed before launch. Pausing and resuming with location granted should
        // raise exactly one warning naming that package, and confirming should start an intent
        // whose data is that package's URI.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lexa.fakegps";
        shadowOf(app.getPackageManager()).installPackage(info);
        launch(ACCESS_FINE_LOCATION);
        controller.pause().resume();
        assertEquals(1, dialogs());
        assertTrue(message().contains(info.packageName));
        press(BUTTON_POSITIVE);
        assertEquals("package:" + info.packageName, nextStarted().getDataString());
    }

    @Test
    public void location() {
        // GPS starts off. A denial for request 1000 should toast and open the app details
        // settings, and a grant followed by a resume should show one non-cancelable GPS prompt.
        gps(false);
        launch();
        activity.onRequestPermissionsResult(1000, new String[1], new int[]{-1});
        assertEquals(app.getString(R.string.access_fine_location_permission_required), ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", nextStarted().getAction());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1000, new String[1], new int[]{0});
        controller.pause().resume();
        assertEquals(1, dialogs());
        assertFalse(shadowOf(dialog()).isCancelable());
        // Turning GPS on and resuming should remove the prompt.
        gps(true);
        controller.pause().resume();
        assertEquals(0, dialogs());
        // With GPS off again, pressing the latest dialog's button should open the location source
        // settings.
        gps(false);
        press(BUTTON_POSITIVE);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStarted().getAction());
        // While the activity is paused, switching GPS on and off must leave no dialog fragment
        // attached.
        controller.pause();
        gps(true);
        gps(false);
        assertEquals(0, dialogs());
    }
}
