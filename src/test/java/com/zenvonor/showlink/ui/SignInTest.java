/*
 * Signs in with a login ID and password: the right pair reaches the home as account 100, and a
 * wrong password shows the server's error message in a dialog.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.entities.User;

import org.junit.Test;

public class SignInTest extends AppTest {
    @Test
    public void loginIdAndPasswordOpenTheHomeScreen() {
        home();

        assertEquals(100, User.getInstance().getAccountID());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        signIn("demo", "wrong");

        assertEquals("Invalid login ID or password.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }
}
