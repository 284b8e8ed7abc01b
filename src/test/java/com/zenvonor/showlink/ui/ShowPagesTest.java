/*
 * Checks the two web pages. Statistics loads /Statistics/1001 from the local server for the Promo
 * Expo home. Help loads HTML data holding the SCANNER_CODES_PAGE text from sign-in. Both
 * activities give one fragment after rotation.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;

import org.junit.Test;

public class ShowPagesTest extends AppTest {
    @Test
    public void statisticsLoadTheShowsStatisticsPage() {
        homeAtPromoExpo();
        StatisticsActivity statistics = launch(StatisticsActivity.class, null);
        WebView page = statistics.findViewById(R.id.webViewHelpPage);

        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/Statistics/1001", shadowOf(page).getLastLoadedUrl());
        assertEquals(1, fragmentsAfterRotation(statistics));
    }

    @Test
    public void theHelpPageShowsTheHelpFromSignIn() {
        home();
        HelpPageActivity help = launch(HelpPageActivity.class, null);
        WebView page = help.findViewById(R.id.webViewHelpPage);

        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The help arrives as data with a base URL, not as a loaded URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("SCANNER_CODES_PAGE"));
        assertEquals(1, fragmentsAfterRotation(help));
    }
}
