/*
 * Restarts the process after a sign-in and checks that the stored session reaches the home through
 * splash and the login check. Online, it signs in again and LoginPageResponse is set. Offline, it
 * goes home without the server. A sign-in that fails while the page is paused still goes home once
 * the page resumes.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;
import com.zenvonor.showlink.webservices.responses.LoginPageResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StoredSessionTest extends AppTest {
    private static void startsAtHome() {
        SplashActivity splash = launch(SplashActivity.class, null);
        // Splash, then CheckLoginActivity, then the phone home, each followed in turn.
        follow(follow(splash, CheckLoginActivity.class), ScanLeadPhoneActivity.class);
    }

    @Test
    public void aStoredSessionSignsInAgainAndGoesHome() throws Exception {
        home();
        restartProcess();

        startsAtHome();
        assertNotNull(LoginPageResponse.getInstance());
    }

    @Test
    public void offlineAStoredSessionGoesHomeDirectly() throws Exception {
        home();
        restartProcess();
        server.stop();
        // No active network, so the app sees itself as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        startsAtHome();
    }

    @Test
    public void aSignInThatFailsWhileThePageIsPausedGoesHomeOnResume() throws Exception {
        home();
        restartProcess();
        server.stop();
        ActivityController<CheckLoginActivity> checkLogin = start(CheckLoginActivity.class, null).setup().pause();
        // 50 rounds of 200 ms main-looper time run 10 s of posted work, with short real sleeps so
        // background threads can move on.
        for (int i = 0; i < 50; i++) { // the wait for a location, then the sign-in that can't connect
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }

        checkLogin.resume();
        follow(checkLogin.get(), ScanLeadPhoneActivity.class);
    }
}
