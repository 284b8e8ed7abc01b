package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {
    @Before
    public void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static LoginPageActivity signIn(String login, String password) {
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.txtLogin)).setText(login);
        ((EditText) page.findViewById(R.id.txtPassword)).setText(password);
        page.findViewById(R.id.btnLogin).performClick();
        return page;
    }

    static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginIdAndPasswordOpenTheHomeScreen() {
        LoginPageActivity page = signIn("demo", "demo123");
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        follow(page, ScanLeadPhoneActivity.class);
        assertEquals(100, User.getInstance().getAccountID());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        signIn("demo", "wrong");

        assertEquals("Invalid login ID or password.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }
}
