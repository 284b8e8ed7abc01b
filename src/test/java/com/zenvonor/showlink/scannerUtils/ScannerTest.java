package com.zenvonor.showlink.scannerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.socketmobile.scanapi.SktScanner;
import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.LoginPageActivity;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.ui.SettingsActivity;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

public class ScannerTest extends AppTest {
    public static final String BADGE = "R1001|Jane|Doe|Purchasing Manager|Acme Promotional Products|555-0100|jane.doe@acme.example";

    /**
     * The device's part (its battery, the scan sounds), then the home screen after sign-in with
     * Promo Expo picked and its badge delimiters in, and the Socket Mobile stand-in connected.
     */
    public static ScanLeadActivity homeWithScanner() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LoginPageActivity page = signIn("demo", "demo123");
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        ActivityController<ScanLeadPhoneActivity> first =
                Robolectric.buildActivity(ScanLeadPhoneActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        shadowOf(dialog().getListView()).performItemClick(0);
        // With the show's badge delimiters in, the home screen opens itself again (CLEAR_TOP).
        waitFor(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
        Intent again = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(ScanLeadPhoneActivity.class.getName(), again.getComponent().getClassName());
        first.pause().stop().destroy();
        ScanLeadActivity home = launch(ScanLeadPhoneActivity.class, again);
        assertEquals("1|CABDEMP", SettingsManager.getInstance(home).getCurrentBadgeKey());

        SktScanner.arrive("Socket S700");
        TextView scanner = home.findViewById(R.id.actionbar_scanner_text);
        waitFor(() -> scanner.getText().toString().equals("Socket S700"));
        return home;
    }

    /** Scans on the stand-in and waits until the home screen has handled the lead scan. */
    public static void scanLead(String data) {
        int shown = ShadowDialog.getShownDialogs().size();
        SktScanner.scan("PDF417", data);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void badgesScannedOnTheScannerBecomeLeadsOfTheShow() {
        SktScanner.battery(85);
        ScanLeadActivity home = homeWithScanner();
        assertTrue(ScannerSettingsApplication.getInstance().isDeviceConnected());
        waitFor(() -> "85%".equals(SettingsManager.getInstance(home).getBatteryLevel()));

        scanLead(BADGE);
        List<Lead> leads = DataAccess.getInstance().getAllLeads();
        assertEquals(1, leads.size());
        Lead lead = leads.get(0);
        assertEquals(1001, lead.getAcctShowID());
        assertEquals("R1001", lead.getRegistrationId());
        assertEquals("Acme Promotional Products", lead.getCompany());
        assertEquals("jane.doe@acme.example", lead.getEmail());
        assertEquals("PDF417", lead.getSymbology());

        scanLead(BADGE);
        leads = DataAccess.getInstance().getAllLeads();
        assertEquals(1, leads.size());
        assertEquals(lead.getGuid(), leads.get(0).getGuid());

        scanLead("R1002;Bob");
        TextView overlay = home.findViewById(R.id.dimming_overlay_leads);
        waitFor(() -> overlay.getText().toString().startsWith("This lead is not valid for this show."));
        assertEquals(1, DataAccess.getInstance().getAllLeads().size());

        home.findViewById(R.id.actionbar_button_settings).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        TextView battery = settings.get().findViewById(R.id.txt_settings_scanner_battery_level);
        assertEquals("85%", battery.getText().toString());
        settings.pause().stop().destroy();

        SktScanner.remove();
        waitFor(() -> !server.events().isEmpty());
        JsonObject event = server.events().get(0);
        assertEquals(105, event.get("EventID").getAsInt());
        assertEquals(1001, event.get("AcctShowID").getAsInt());
        assertFalse(ScannerSettingsApplication.getInstance().isDeviceConnected());
    }
}
