package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void newUserEndsOnTheLoginScreenWithTheServersMessage() {
        SplashActivity splash = launch(SplashActivity.class, null);
        CheckLoginActivity checkLogin = follow(splash, CheckLoginActivity.class);
        LoginPageActivity login = follow(checkLogin, LoginPageActivity.class);

        WebView message = login.findViewById(R.id.webLogin);
        waitFor(() -> shadowOf(message).getLastLoadData() != null);
        String page = new String(Base64.decode(shadowOf(message).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page, page.contains("Welcome"));
    }
}
