package com.zenvonor.showlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.BadgeDelimiterManager;
import com.zenvonor.showlink.managers.DialogConstantsManager;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.responses.LoginPageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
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

    protected WebApiServer server;

    @Before
    public void startServer() throws Exception {
        // Android's part: its FirebaseInitProvider, which Robolectric does not create.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        server = WebApiServer.start(0);
        Global.savePreference(RuntimeEnvironment.getApplication(), "API_BASE_URL", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        FirebaseApp.clearInstancesForTest();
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
    }

    /**
     * Runs the main looper, its clock going with the wall clock, until the condition holds; the app's
     * requests answer on other threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }
}
