package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.managers.BadgeDelimiterManager;

import org.junit.Test;

public class ShowChoiceTest extends AppTest {
    @Test
    public void theShowPickedAfterSignInIsStoredWithItsDetails() {
        ScanLeadActivity home = home();
        shadowOf(dialog().getListView()).performItemClick(0);

        waitFor(() -> DataAccess.getInstance().getShowInformation(100, 1001) != null);
        BasicShow show = DataAccess.getInstance().getShowInformation(100, 1001);
        assertEquals("Promo Expo", show.getName());
        assertEquals(3, DataAccess.getInstance().getCurrentItems(1001).size());
        waitFor(() -> BadgeDelimiterManager.getInstance().getBadgeLimiter().containsKey("|"));
    }
}
