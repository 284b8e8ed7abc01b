/*
 * Sends support codes as Code 128 scans through SktScanner.scan to the home from
 * ScannerTest.homeWithScanner, and checks how the home acts on them. The codes set follow-up, hot
 * lead, salesperson and items on the scanned lead, show the badge data and a summary, switch test
 * mode, mark leads for resending and sign out. Every test except the resend-with-no-leads one
 * first scans ScannerTest.BADGE, so a current lead exists.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.socketmobile.scanapi.SktScanner;
import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.LeadItem;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.scannerUtils.ScannerTest;
import com.zenvonor.showlink.utils.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scanner's support codes, read by DecoderHelper and acted on by the home screen. */
public class SupportCodesTest extends AppTest {
    /**
     * The home screen under test, set at the start of each test.
     */
    private ScanLeadActivity mHome;

    private void openHomeWithScannedLead() {
        mHome = ScannerTest.homeWithScanner();
        ScannerTest.scanLead(ScannerTest.BADGE);
    }

    private static void scan(String code) {
        SktScanner.scan("Code 128", code);
    }

    private static Lead storedLead() {
        // The first stored lead; these tests store one.
        return DataAccess.getInstance().getAllLeads().get(0);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Empty when the latest dialog has no message view, so a wait can poll until the expected
        // message shows.
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void codesEditTheCurrentLead() {
        openHomeWithScannedLead();

        // With these codes before the items, the lead ends with follow-up 1, hot lead 1 and
        // salesperson Sam Lee.
        scan("{1");
        scan("{2");
        scan("]Sam Lee");
        scan("}MUG-200|Ceramic mug");
        scan("[1");
        scan(">2");
        // The next item commits the one entered before with its quantity.
        scan("}PEN-100|Metal pen");
        // Another item stays its own line; the same item again adds to its quantity.
        scan("}MUG-200|Ceramic mug");
        scan("}PEN-100|Metal pen");
        // Two lines, with MUG-200 first at quantity 13, show both the commit of the entered
        // quantity and the later addition to it.
        waitFor(() -> storedLead().getItemList().size() == 2 && storedLead().getItemList().get(0).getQuantity() == 13);

        Lead lead = storedLead();
        assertEquals(1, lead.getFollowup());
        assertEquals(1, lead.getHotLead());
        assertEquals("Sam Lee", lead.getSalesperson());
        LeadItem item = lead.getItemList().get(0);
        assertEquals("MUG-200", item.getItemNumber());
        assertEquals("PEN-100", lead.getItemList().get(1).getItemNumber());
        assertEquals(1, lead.getItemList().get(1).getQuantity());
    }

    @Test
    public void codesShowTheBadgeDataAndTheSummary() {
        openHomeWithScannedLead();

        scan("{99");
        // {99 shows the raw badge text the lead was read from.
        waitFor(() -> dialogText().equals(ScannerTest.BADGE));

        scan("{95");
        // {95 shows a summary with the show ID and the lead count.
        waitFor(() -> dialogText().equals("ShowID = 1001\nNumber of Leads = 1\n"));
    }

    @Test
    public void codesSwitchTestModeAndResendTheLeads() {
        openHomeWithScannedLead();

        scan("{97");
        waitFor(() -> SettingsManager.getInstance(mHome).isTestMode());
        assertEquals("Test mode on", ShadowToast.getTextOfLatestToast());
        scan("{98");
        waitFor(() -> !SettingsManager.getInstance(mHome).isTestMode());

        // Uploaded with the upload icon, then sent again by the code.
        int[] syncs = {0};
        // A one-element array is the counter, because the anonymous receiver can only capture
        // effectively final variables.
        LocalBroadcastManager.getInstance(mHome).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncs[0]++;
            }
        }, new IntentFilter("ACTION_SYNC_DONE"));
        mHome.findViewById(R.id.iconBase).performClick();
        // Waits for a sync run and for no lead left to upload before sending the resend code.
        waitFor(() -> syncs[0] > 0 && DataAccess.getInstance().numberLeadsNoUpload() == 0);
        scan("{96");
        waitFor(() -> "All leads will be sent again.".equals(ShadowToast.getTextOfLatestToast()));
        // After {96 the one lead counts as not uploaded again.
        assertEquals(1, DataAccess.getInstance().numberLeadsNoUpload());
    }

    @Test
    public void resendCodeWithNoLeadsEndsItsLoading() {
        mHome = ScannerTest.homeWithScanner();
        // Counts the dialogs shown so far, so the wait can tell when {96 shows a new one.
        int shown = ShadowDialog.getShownDialogs().size();

        scan("{96");
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !loading(mHome));
    }

    @Test
    public void logoutCodeUploadsTheLeadsAndSignsOut() {
        openHomeWithScannedLead();

        scan("{93");
        follow(mHome, LoginPageActivity.class);
        // {93 uploads before signing out, so no lead is left to upload.
        assertEquals(0, DataAccess.getInstance().numberLeadsNoUpload());
        assertTrue(mHome.isFinishing());
        assertFalse(Global.isLogged(mHome));
    }
}
