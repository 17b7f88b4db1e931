package com.cynorio.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.*;
import android.widget.TextView;

import com.cynorio.*;
import com.cynorio.service.MainService;
import com.cynorio.socket.SocketEvents.ConnectionStateEvent;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import de.greenrobot.event.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private static final String LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String[] OTHERS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final EventBus bus = EventBus.getDefault();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private ActivityController<AuthActivity> controller;
    private AuthActivity activity;

    @BeforeClass
    public static void echoServer() throws IOException {
        final ServerSocket server = new ServerSocket(5000);
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        for (String line; (line = reader.readLine()) != null; received.add(line)) {
                            new PrintWriter(socket.getOutputStream(), true).println(line);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }.start();
    }

    @After
    public void tearDown() {
        app.getClient().close();
        main.idle();
        bus.unregister(activity);
        bus.removeAllStickyEvents();
    }

    private void launch(String... granted) {
        shadowOf(app).grantPermissions(granted);
        controller = Robolectric.buildActivity(AuthActivity.class).setup();
        activity = controller.get();
    }

    private void awaitAnswer(int count) throws InterruptedException {
        while (received.size() < count) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        main.idle();
    }

    private AlertDialog dialog() {
        main.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        main.idle();
    }

    private void menu(int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private boolean barShown() {
        main.idle();
        View text = activity.findViewById(R.id.snackbar_text);
        return text != null && text.isShown();
    }

    private int dialogs() {
        main.idle();
        return activity.getSupportFragmentManager().getFragments().size();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void gps(boolean enabled) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        main.idle();
    }

    @Test
    public void start() {
        launch();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(OTHERS[2], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        controller.pause().stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void settingsReloadTheme() {
        launch();
        menu(R.id.menu_item_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        ((CheckBoxPreference) Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().findPreference("dark_theme")).setChecked(true);
        shadowOf(activity).receiveResult(settings, 0, null);
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(AuthActivity.class, nextStarted()).setup().get();
        TypedValue light = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void connection() throws Exception {
        launch();
        bus.post(new ConnectionStateEvent(3));
        assertTrue(barShown());
        bus.post(new ConnectionStateEvent(4));
        assertFalse(barShown());
        View sos = activity.findViewById(R.id.danger_button);
        sos.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(barShown());
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        while (!activity.isSessionStarted()) {
            Thread.sleep(10);
        }
        assertFalse(barShown());
        sos.performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        sos.performClick();
        assertEquals(app.getString(R.string.enable_sos), message());
        press(AlertDialog.BUTTON_POSITIVE);
        View progress = activity.findViewById(R.id.progress_layout);
        assertEquals(View.VISIBLE, progress.getVisibility());
        awaitAnswer(1);
        main.idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, progress.getVisibility());
        sos.performClick();
        assertEquals(app.getString(R.string.disable_sos), message());
        menu(R.id.menu_item_send_message);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_send_message);
        ((TextView) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).setText("hi");
        press(AlertDialog.BUTTON_POSITIVE);
        awaitAnswer(2);
        assertEquals("[SOS true, MESSAGE hi]", received.toString());
        bus.post(new ConnectionStateEvent(3));
        barShown();
        activity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(bus.getStickyEvent(ConnectionStateEvent.class));
        assertFalse(activity.isSessionStarted());
        assertTrue(activity.isFinishing());
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forbiddenApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lexa.fakegps";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = "Fake GPS";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).grantPermissions(LOCATION);
        launch(OTHERS);
        controller.pause().resume();
        assertEquals(1, dialogs());
        assertTrue(message().contains("Fake GPS"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("package:com.lexa.fakegps", nextStarted().getDataString());
    }

    @Test
    public void location() {
        gps(false);
        launch(OTHERS);
        assertEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1000, new String[1], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.access_fine_location_permission_required), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        shadowOf(app).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(1000, new String[1], new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        assertEquals(1, dialogs());
        assertFalse(shadowOf(dialog()).isCancelable());
        gps(true);
        controller.pause().resume();
        assertEquals(0, dialogs());
        gps(false);
        assertEquals(1, dialogs());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        controller.pause();
        gps(true);
        gps(false);
        assertEquals(0, dialogs());
    }
}
