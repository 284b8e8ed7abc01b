/*
 * Callbacks for decoded input: five carry a BadgeKeyInfo (number, item, salesperson, quantity and
 * scan-lead event), one carries a test-mode flag, and seven take no arguments for support codes.
 */
package com.zenvonor.showlink.managers;

import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;

public interface OnDecoderListener {

    void onNumberDecoderCode(BadgeKeyInfo badgeKeyInfo);

    void onItemDecoderCode(BadgeKeyInfo badgeKeyInfo);

    void onSalesPersonDecoderCode(BadgeKeyInfo badgeKeyInfo);

    void onScanLeadEvent(BadgeKeyInfo badgeKeyInfo);

    void onQuantityDecoderCode(BadgeKeyInfo badgeKeyInfo);

    void onTestModeSupportCode(boolean testMode);

    void onHotLeadSupportCode();

    void onFollowUpSupportCode();

    void onResendLeadsSupportCode();

    void onSummaryLeadsSupportCode();

    void onBadgeDataSupportCode();

    void onLogoutSupportCode();

    void onSendDatabaseSupportCode();
}
