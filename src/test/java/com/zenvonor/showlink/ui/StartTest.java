/*
 * Follows the start chain for a new user, from splash to the login check to the login page, and
 * checks the server's welcome text there. It also checks that a splash paused past its delay
 * starts the login check on resume, and that a fresh splash starts it exactly once.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {
    @Test
    public void newUserEndsOnTheLoginScreenWithTheServersMessage() {
        SplashActivity splash = launch(SplashActivity.class, null);
        CheckLoginActivity checkLogin = follow(splash, CheckLoginActivity.class);
        LoginPageActivity login = follow(checkLogin, LoginPageActivity.class);

        WebView message = login.findViewById(R.id.webLogin);
        waitFor(() -> shadowOf(message).getLastLoadData() != null);
        // The login page loads its message as Base64 data, so it is decoded before the text is
        // checked.
        String page = new String(Base64.decode(shadowOf(message).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page, page.contains("Welcome"));
    }

    @Test
    public void aSplashPausedBeforeItsTimeGoesOnWhenBackAndOnlyOnce() throws Exception {
        ActivityController<SplashActivity> splash = start(SplashActivity.class, null).create().start().postCreate(null).resume().pause();
        Thread.sleep(1000); // the splash time passes in the background
        splash.resume();
        // Resuming after the delay starts CheckLoginActivity.
        assertEquals(CheckLoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

        SplashActivity again = launch(SplashActivity.class, null);
        waitFor(again::isFinishing);
        int checks = 0;
        // Drains every recorded start and counts those for CheckLoginActivity; a second start
        // would make the count 2.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            checks += next.getComponent().getClassName().equals(CheckLoginActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, checks);
    }
}
