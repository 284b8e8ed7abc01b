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
        WebView page = launch(StatisticsActivity.class, null).findViewById(R.id.webViewHelpPage);

        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/Statistics/1001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theHelpPageShowsTheHelpFromSignIn() {
        home();
        WebView page = launch(HelpPageActivity.class, null).findViewById(R.id.webViewHelpPage);

        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("SCANNER_CODES_PAGE"));
    }
}
