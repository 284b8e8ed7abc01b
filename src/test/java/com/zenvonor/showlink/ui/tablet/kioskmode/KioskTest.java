/*
 * Runs the kiosk flow on a tablet-sized landscape layout. Staff sign in by QR and turn on kiosk
 * mode from settings. An attendee scans a badge on the welcome screen, answers the questions and
 * sees the thanks page, which goes up to the welcome screen. Staff then leave kiosk mode with the
 * password after a wrong one is refused. The test reuses CameraScanTest's device, sign-in and scan
 * helpers, and the UpNavigation shadow records where the thanks page navigates up to.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.ui.CameraScanTest;
import com.zenvonor.showlink.ui.SettingsActivity;
import com.zenvonor.showlink.ui.tablet.ScanLeadTabletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * sw600dp-land gives the tablet layout, so the home is ScanLeadTabletActivity; UpNavigation
 * replaces navigateUpTo for every activity in this class.
 */
@Config(qualifiers = "sw600dp-land", shadows = KioskTest.UpNavigation.class)
public class KioskTest extends AppTest {
    /** Robolectric leaves navigateUpTo undone; the system would finish the activity back to the given one. */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        /**
         * The last intent given to navigateUpTo; it is static so the test can read it after the
         * activity has finished.
         */
        static Intent up;
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            up = upIntent;
            // This finish is what the test waits on for the thanks page.
            activity.finish();
            return true;
        }
    }

    /** The answer buttons and text box of the kiosk question in row i. */
    private static ViewGroup options(KioskQuestionsActivity questions, int i) {
        // Takes row i of the questions list, then that row's options group.
        return ((ViewGroup) questions.findViewById(R.id.questions_list)).getChildAt(i).findViewById(R.id.question_options);
    }

    private static void tap(ViewGroup options, String answer) {
        // Clicks each child whose text equals the answer; clicking a chosen answer again takes it
        // back.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(answer)) {
                options.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void attendeeScansAnswersAndStaffLeavesWithThePassword() throws Exception {
        // Sets up the cameras, permission and sync counter from CameraScanTest, whose @Before
        // doesn't run here.
        new CameraScanTest().device();
        ScanLeadTabletActivity home = CameraScanTest.scanToSignIn(ScanLeadTabletActivity.class);
        home.findViewById(R.id.actionbar_button_settings).performClick();
        SettingsActivity settings = follow(home, SettingsActivity.class);
        settings.findViewById(R.id.lyt_settings_kiosk_mode).performClick();
        // The positive button confirms turning kiosk mode on.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KioskWelcomeActivity welcome = follow(settings, KioskWelcomeActivity.class);
        assertEquals("Welcome! Scan your badge to enter the drawing.",
                ((TextView) welcome.findViewById(R.id.kiosk_welcome_text)).getText().toString());

        waitFor(() -> CameraScanTest.syncs > 1); // the kiosk's own first sync run, see CameraScanTest.scanToSignIn
        welcome.findViewById(R.id.startButton).performClick();
        CameraScanTest.scan(welcome, CameraScanTest.BADGE, BarcodeFormat.PDF_417);
        KioskQuestionsActivity questions = follow(welcome, KioskQuestionsActivity.class);
        // Four question rows appear once the questions have loaded.
        waitFor(() -> ((ViewGroup) questions.findViewById(R.id.questions_list)).getChildCount() == 4);
        // The scanned badge also reaches the home, which shows Jane.
        assertEquals("Jane", ((TextView) home.findViewById(R.id.text_lead_first_name)).getText().toString());
        ((EditText) options(questions, 0).getChildAt(0)).setText("5000");
        tap(options(questions, 1), "Yes");
        tap(options(questions, 2), "Drinkware");
        tap(options(questions, 2), "Bags");
        tap(options(questions, 2), "Writing");
        tap(options(questions, 2), "Writing"); // taken back: the required answer still has two
        assertNotEquals(Color.WHITE, ((TextView) options(questions, 1).getChildAt(1)).getCurrentTextColor()); // "No", on a light row
        questions.findViewById(R.id.startButton).performClick();
        // Rows 0, 1 and 2 land in custom fields 1, 2 and 4: the typed 5000, Yes stored as 1, and
        // the two answers left chosen, joined by a comma and a space in the order tapped.
        Lead lead = DataAccess.getInstance().getAllLeads().get(0);
        assertEquals("Jane 5000 1 Drinkware, Bags", lead.getFirstName() + " " + lead.getCustomField(1) + " "
                + lead.getCustomField(2) + " " + lead.getCustomField(4));

        KioskThanksActivity thanks = follow(questions, KioskThanksActivity.class);
        assertEquals("Thank you for visiting our booth!",
                ((TextView) thanks.findViewById(R.id.kiosk_thank_you_message)).getText().toString());
        // The thanks page closes itself and goes up to the welcome screen.
        waitFor(thanks::isFinishing);
        assertEquals(KioskWelcomeActivity.class.getName(), UpNavigation.up.getComponent().getClassName());

        welcome.findViewById(R.id.closeButton).performClick();
        // The close button asks for the password in a dialog.
        AlertDialog password = dialog();
        ((EditText) password.findViewById(R.id.edit_text)).setText("wrong");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog error = dialog();
        assertEquals("Wrong password.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the error leaves the welcome screen open, and the same password dialog is
        // filled in again.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(welcome.isFinishing());
        ((EditText) password.findViewById(R.id.edit_text)).setText("demo123");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The right password finishes the welcome screen.
        waitFor(welcome::isFinishing);
    }
}
