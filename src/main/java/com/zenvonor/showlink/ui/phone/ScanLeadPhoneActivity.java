/*
 * Phone scan-lead screen: after a badge delimiter it reopens the scan activity unless paused, and
 * turns lead-list refresh and its broadcast into no-ops.
 */
package com.zenvonor.showlink.ui.phone;

import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.utils.ActivityLoader;

public class ScanLeadPhoneActivity extends ScanLeadActivity {

    @Override
    public void onBadgeDelimiterExecuted() {
        if(!isPaused()){
            ActivityLoader.goToScanLeadActivity(ScanLeadPhoneActivity.this);
        }
    }

    @Override
    protected void updateLeadList() {
        return;
    }

    @Override
    protected void sendUpdateLeadListBroadcastIntent() {
        return;
    }
}
