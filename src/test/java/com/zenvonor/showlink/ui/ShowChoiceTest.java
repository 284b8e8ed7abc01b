/*
 * Covers picking a show. The choice dialog after sign-in stores show 1001 with its details and
 * badge delimiters. The show list's tabs and search end in show 1003, and the list's scan row
 * rejects a code that names no show. names() reads the list's adapter, so each wait can poll the
 * list as the server's answers arrive.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.managers.BadgeDelimiterManager;
import com.zenvonor.showlink.managers.SettingsManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowChoiceTest extends AppTest {
    @Test
    public void theShowPickedAfterSignInIsStoredWithItsDetails() {
        home();
        // Picks the first show in the dialog that follows sign-in.
        shadowOf(dialog().getListView()).performItemClick(0);

        waitFor(() -> DataAccess.getInstance().getShowInformation(100, 1001) != null);
        BasicShow show = DataAccess.getInstance().getShowInformation(100, 1001);
        assertEquals("Promo Expo", show.getName());
        // Show 1001 comes with three current items.
        assertEquals(3, DataAccess.getInstance().getCurrentItems(1001).size());
        // The show's '|' badge delimiter is loaded after the show itself, so the test waits for
        // it.
        waitFor(() -> BadgeDelimiterManager.getInstance().getBadgeLimiter().containsKey("|"));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Gives an empty list until the adapter is set, so a wait can start before the list loads.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((BasicShow) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theShowListHasCurrentRecentAndSearchedShows() {
        home();
        // fragmentsAfterRotation must give 1 for this list; a fresh instance is launched for the
        // rest of the test.
        assertEquals(1, fragmentsAfterRotation(launch(ShowListActivity.class, null)));
        ShowListActivity activity = launch(ShowListActivity.class, null);
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> names(list).contains("Holiday Merchandise Fair"));
        // The first tab lists Holiday Merchandise Fair but not Spring Trade Show, which appears on
        // the second tab.
        assertTrue(!names(list).contains("Spring Trade Show"));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> names(list).contains("Spring Trade Show"));

        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("holiday", false);
        waitFor(() -> names(list).equals(Collections.singletonList("Holiday Merchandise Fair")));
        // Cleared and typed again, the same search is sent again.
        ((SearchView) search.getActionView()).setQuery("", false);
        // An empty query empties the list at once, with no wait.
        assertEquals(Collections.emptyList(), names(list));
        ((SearchView) search.getActionView()).setQuery("holiday", false);
        waitFor(() -> names(list).equals(Collections.singletonList("Holiday Merchandise Fair")));

        // The only row left after the search is Holiday Merchandise Fair, show 1003.
        shadowOf(list).performItemClick(0);
        waitFor(activity::isFinishing);
        assertEquals(1003, SettingsManager.getInstance(activity).getCurrentShow().getAcctShowID());
    }

    @Test
    public void aScannedCodeThatIsNoShowIsRefused() throws Exception {
        // This class doesn't run CameraScanTest's @Before, so the cameras, permission and sync
        // counter are set up here.
        new CameraScanTest().device();
        home();
        ShowListActivity activity = launch(ShowListActivity.class, null);
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> names(list).contains("Scan Target Barcode"));

        shadowOf(list).performItemClick(names(list).indexOf("Scan Target Barcode"));
        CameraScanTest.scan(activity, "no show here", BarcodeFormat.QR_CODE);
        assertEquals(activity.getString(R.string.bad_show_scan), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        waitFor(() -> !loading(activity));
    }
}
