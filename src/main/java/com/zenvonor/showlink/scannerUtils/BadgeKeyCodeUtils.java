/*
 * Keeps the most recently saved badge scan in one static field, so every caller reads back the
 * same shared value.
 */
package com.zenvonor.showlink.scannerUtils;

import android.content.Intent;

import com.zenvonor.showlink.utils.LogHelper;

public class BadgeKeyCodeUtils {

    public static final String RESULT_EXTRA = "result";
    private static BadgeKeyInfo sBadgeKeyInfo;

    public static void putStringContentToScannedData(Intent i, BadgeKeyInfo scanData) {
        // Overwrites any earlier scan; a null scanData is stored and then throws at the log line.
        sBadgeKeyInfo = scanData;
        LogHelper.log("Saving scanned data: " + scanData.content);
    }

    public static BadgeKeyInfo getStringContentFromScannedData(Intent data) {
        // The Intent is not read; this returns null until a scan has been saved.
        return sBadgeKeyInfo;
    }
}
