package com.zenvonor.showlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.BadgeDelimiterManager;
import com.zenvonor.showlink.managers.DialogConstantsManager;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.managers.SyncLeadManager;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.ui.LoginPageActivity;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.responses.LoginPageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.server.WebApiServer;

/**
 * Runs the app under Robolectric against the web API stand-in, started on a free loopback port that
 * the app's API_BASE_URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The app's singletons outlive a test in Robolectric's sandbox: each test starts without them. */
    private static final Class<?>[] SINGLETONS = {ApiManager.class, DataAccess.class, SettingsManager.class, User.class,
            BadgeDelimiterManager.class, DialogConstantsManager.class, LeadManager.class, LoginPageResponse.class};

    /** The activities a test started, destroyed after it as the ended process would take them. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();
    private static final Set<Object> SEEN = new HashSet<>();

    protected WebApiServer server;

    @Before
    public void startServer() throws Exception {
        // Android's part: its FirebaseInitProvider, which Robolectric does not create, the sounds' media
        // and the battery state.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(200, 0));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        server = WebApiServer.start(0);
        Global.savePreference(RuntimeEnvironment.getApplication(), "API_BASE_URL", "http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Signs in from the login screen, the location permission granted, as the user would. */
    public static LoginPageActivity signIn(String login, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginPageActivity page = launch(LoginPageActivity.class, null);
        ((EditText) page.findViewById(R.id.txtLogin)).setText(login);
        ((EditText) page.findViewById(R.id.txtPassword)).setText(password);
        page.findViewById(R.id.btnLogin).performClick();
        return page;
    }

    /** Signs in as demo, declines the biometric offer, and returns the home screen. */
    public static ScanLeadActivity home() {
        LoginPageActivity page = signIn("demo", "demo123");
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return follow(page, ScanLeadPhoneActivity.class);
    }

    /** Signs in as demo and picks Promo Expo, whose badge delimiters then come. */
    public static ScanLeadActivity homeAtPromoExpo() {
        return pickPromoExpo(home());
    }

    /** Picks Promo Expo in the home screen's show picker and waits for its items and delimiters. */
    public static ScanLeadActivity pickPromoExpo(ScanLeadActivity home) {
        shadowOf(dialog().getListView()).performItemClick(0);
        waitFor(() -> SettingsManager.getInstance(home).getCurrentShow() != null
                && SettingsManager.getInstance(home).getCurrentShow().getItemList().size() == 3
                && BadgeDelimiterManager.getInstance().getBadgeLimiter().containsKey("|"));
        return home;
    }

    /** The alert the app shows next. */
    public static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !SEEN.contains(ShadowDialog.getLatestDialog()));
        SEEN.add(ShadowDialog.getLatestDialog());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @After
    public void stopServer() throws Exception {
        endProcess();
        server.stop();
        FirebaseApp.clearInstancesForTest();
    }

    /** Ends the app's process as Android would: its activities go, and its singletons with them. */
    public static void endProcess() throws ReflectiveOperationException {
        for (ActivityController<?> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (IllegalArgumentException e) {
                    // Robolectric keeps one registration of a receiver that two of them registered.
                }
            }
        }
        STARTED.clear();
        SEEN.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (Class<?> singleton : SINGLETONS) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ActivityHelper.onBackGround = false;
        SyncLeadManager.isDownloadingLeads = false;
        NetworkHelper.connectedButNoInternet = false;
        Field lastCheckPermission = BaseActivity.class.getDeclaredField("mLastCheckPermission");
        lastCheckPermission.setAccessible(true);
        lastCheckPermission.set(null, true);
    }

    /** Starts the app's process again, as its Application does, after endProcess. */
    public static void restartProcess() throws ReflectiveOperationException {
        endProcess();
        DataAccess.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper, its clock going ten times the wall clock, until the condition holds; the
     * app's requests answer on other threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and starts that one as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent;
        do {
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
        } while (broughtToFront(intent));
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, a running singleTop activity comes to the front: the system
     * finishes the activities above it and starts none.
     */
    private static boolean broughtToFront(Intent intent) {
        ActivityInfo info;
        try {
            info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || info.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
            return false;
        }
        boolean above = false;
        for (ActivityController<?> controller : STARTED) {
            Activity activity = controller.get();
            if (above && !activity.isDestroyed()) {
                activity.finish();
                controller.pause().stop().destroy();
            }
            above |= activity.getClass().getName().equals(info.name) && !activity.isDestroyed();
        }
        return above;
    }

    /** Starts the activity as the system would. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return start(activityClass, intent).setup().get();
    }

    /** The activity the system is to start; its controller takes it through its lifecycle. */
    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        STARTED.add(controller);
        return controller;
    }

    /** Recreates the screen as a rotation does and counts the fragments that then fill its placeholder. */
    public static long fragmentsAfterRotation(FragmentActivity screen) {
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == screen) {
                return ((FragmentActivity) controller.recreate().get()).getSupportFragmentManager().getFragments().stream()
                        .filter(fragment -> fragment.getId() == R.id.fragment_placeholder).count();
            }
        }
        throw new AssertionError("not started here");
    }

    /** Whether the activity's "loading" progress dialog is on screen. */
    public static boolean loading(Activity activity) {
        ProgressDialog progress = ReflectionHelpers.getField(activity, "mProgressDialog");
        return progress != null && progress.isShowing();
    }
}
