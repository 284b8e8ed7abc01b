/*
 * Exercises lead sync against the test web server. A lead uploaded from one device downloads into
 * an empty database after a process restart. Eleven leads that span two upload batches all go out
 * in one run. A server that no longer knows the session sends the user back to the login screen.
 * Scans are handed straight to the home screen's decoder as keyboard-mode input, and the upload
 * icon starts each sync.
 */
package com.zenvonor.showlink.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;
import com.zenvonor.showlink.ui.LoginPageActivity;
import com.zenvonor.showlink.ui.CameraScanTest;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.utils.Global;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.server.WebApiServer;

public class SyncLeadManagerTest extends AppTest {
    private static List<Lead> leads() {
        return DataAccess.getInstance().selectAll(Lead.class);
    }

    @Test
    public void aLeadScannedOnOneDeviceDownloadsOnAnother() throws Exception {
        ScanLeadActivity home = homeAtPromoExpo();
        BadgeKeyInfo scan = new BadgeKeyInfo();
        scan.deviceType = Global.DeviceType.KEYBOARD_MODE;
        scan.content = "R1001|Jane|Doe|Purchasing Manager|Acme Promotional Products|555-0100|jane.doe@acme.example";
        home.doBadgeKeyDecode(scan);
        waitFor(() -> leads().size() == 1);
        home.findViewById(R.id.iconBase).performClick();
        // No lead left waiting means the upload has finished.
        waitFor(() -> DataAccess.getInstance().numberLeadsNoUpload() == 0);

        // Another device of the account: its own database.
        restartProcess();
        // With every table cleared there are no local leads, so the lead found later can only come
        // from the download.
        DataAccess.getInstance().clearAllTables();
        homeAtPromoExpo().findViewById(R.id.iconBase).performClick();

        waitFor(() -> leads().size() == 1);
        assertEquals("Jane", leads().get(0).getFirstName());
    }

    @Test
    public void leadsOfSeveralBatchesAllUploadInOneRunAndTheDownloadFollows() {
        new CameraScanTest().device(); // counts the sync runs
        ScanLeadActivity home = homeAtPromoExpo();
        waitFor(() -> CameraScanTest.syncs > 0); // the first periodic run; the next is a minute away
        // Eleven scans make one full batch of ten and a second batch of one.
        for (int i = 1; i <= 11; i++) { // ten leads make a batch
            BadgeKeyInfo scan = new BadgeKeyInfo();
            scan.deviceType = Global.DeviceType.KEYBOARD_MODE;
            // Registration ids run from R2011 (i = 1, 10 + 1) to R2021 (i = 11), so each scan is a
            // different lead.
            scan.content = "R20" + (10 + i) + "|Guest|No" + i + "|Buyer|Acme Promotional Products|555-0100|guest@acme.example";
            home.doBadgeKeyDecode(scan);
            // Copied into an effectively final local so the lambda can use it.
            int count = i;
            // a scan that comes before the last one's thread ends is dropped
            waitFor(() -> leads().size() == count && !(boolean) ReflectionHelpers.getField(home, "mIsExecutingService"));
        }

        home.findViewById(R.id.iconBase).performClick();
        // A second counted run is the one the upload icon started, since the periodic one is still
        // a minute away.
        waitFor(() -> CameraScanTest.syncs > 1);
        assertEquals(0, DataAccess.getInstance().numberLeadsNoUpload());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLeadsBackToTheLoginScreen() throws Exception {
        ScanLeadActivity home = homeAtPromoExpo();
        // A new server on the same port does not know the session the app still holds.
        server.stop();
        server = WebApiServer.start(server.getPort());

        home.findViewById(R.id.iconBase).performClick();
        // The neutral button of the dialog that follows is what leads to the login screen.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        follow(home, LoginPageActivity.class);
    }
}
