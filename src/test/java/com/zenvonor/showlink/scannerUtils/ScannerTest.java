/*
 * Covers badges read by a scanner connected through the SktScanner API. The scanner arrives and
 * reports its battery and name. It scans badges that become leads of show 1001, then leaves, and
 * leaving sends an event to the server. The helpers wait on what the user sees: the action bar's
 * scanner name, and a dialog shown and closed for each scan. A repeated badge keeps a single lead,
 * and text in another layout is refused with an overlay message.
 */
package com.zenvonor.showlink.scannerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.socketmobile.scanapi.SktScanner;
import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.ui.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ScannerTest extends AppTest {
    public static final String BADGE = "R1001|Jane|Doe|Purchasing Manager|Acme Promotional Products|555-0100|jane.doe@acme.example";

    /** The home screen at Promo Expo, with the Socket Mobile stand-in connected. */
    public static ScanLeadActivity homeWithScanner() {
        ScanLeadActivity home = homeAtPromoExpo();
        SktScanner.arrive("Socket S700");
        TextView scanner = home.findViewById(R.id.actionbar_scanner_text);
        waitFor(() -> scanner.getText().toString().equals("Socket S700"));
        return home;
    }

    /** Scans on the stand-in and waits until the home screen has handled the lead scan. */
    public static void scanLead(String data) {
        // Dialogs are counted before the scan, so the wait needs a new one that was shown and then
        // closed, which marks the scan as handled.
        int shown = ShadowDialog.getShownDialogs().size();
        SktScanner.scan("PDF417", data);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void badgesScannedOnTheScannerBecomeLeadsOfTheShow() {
        // The battery level is set before the scanner arrives, and later appears both in the
        // settings manager and on the settings screen.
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

        // Scanning the same badge again keeps one lead, with the same guid.
        scanLead(BADGE);
        leads = DataAccess.getInstance().getAllLeads();
        assertEquals(1, leads.size());
        assertEquals(lead.getGuid(), leads.get(0).getGuid());

        // Text without the pipe layout is rejected, and no lead is added.
        scanLead("R1002;Bob");
        TextView overlay = home.findViewById(R.id.dimming_overlay_leads);
        waitFor(() -> overlay.getText().toString().startsWith("This lead is not valid for this show."));
        assertEquals(1, DataAccess.getInstance().getAllLeads().size());

        home.findViewById(R.id.actionbar_button_settings).performClick();
        TextView battery = follow(home, SettingsActivity.class).findViewById(R.id.txt_settings_scanner_battery_level);
        assertEquals("85%", battery.getText().toString());

        SktScanner.remove();
        // Removing the scanner sends an event. The first one has id 105 and carries the show id.
        waitFor(() -> !server.events().isEmpty());
        JsonObject event = server.events().get(0);
        assertEquals(105, event.get("EventID").getAsInt());
        assertEquals(1001, event.get("AcctShowID").getAsInt());
        assertFalse(ScannerSettingsApplication.getInstance().isDeviceConnected());
    }
}
