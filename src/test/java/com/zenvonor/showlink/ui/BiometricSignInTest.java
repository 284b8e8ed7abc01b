/*
 * Signs in once with user name and password, accepts the dialog that follows and reaches the phone
 * home screen. After a process restart the login screen shows a biometric prompt, and a successful
 * authentication signs in again, leaving a session token.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBiometricPrompt;

public class BiometricSignInTest extends AppTest {
    @Test
    public void afterOptingInTheLoginScreenSignsInWithTheFingerprint() throws Exception {
        LoginPageActivity page = signIn("demo", "demo123");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(page, ScanLeadPhoneActivity.class);
        restartProcess();

        LoginPageActivity next = launch(LoginPageActivity.class, null);
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        follow(next, ScanLeadPhoneActivity.class);
        assertNotNull(User.getInstance().getSessionToken());
    }
}
