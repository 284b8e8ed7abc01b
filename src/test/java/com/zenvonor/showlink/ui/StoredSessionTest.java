package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;
import com.zenvonor.showlink.webservices.responses.LoginPageResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StoredSessionTest extends AppTest {
    private static void startsAtHome() {
        SplashActivity splash = launch(SplashActivity.class, null);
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
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        startsAtHome();
    }
}
