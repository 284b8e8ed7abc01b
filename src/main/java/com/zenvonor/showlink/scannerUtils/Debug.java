/*
 * Writes messages to the Android log under one fixed tag, choosing the log priority from a level
 * constant.
 */
package com.zenvonor.showlink.scannerUtils;

import android.util.Log;

public final class Debug {
    public static final int kLevelTrace = 1;
    public static final int kLevelWarning = 2;
    public static final int kLevelError = 3;

    private static final String kTag = "ScannerSettings";

    public static void MSG(int level, String msg)
    {
        switch(level){
            case kLevelTrace: Log.d(kTag, msg); break;
            case kLevelWarning: Log.w(kTag, msg); break;
            case kLevelError: Log.e(kTag, msg); break;
            // Any other level value, such as 0, is logged at verbose priority.
            default: Log.v(kTag, msg); break;
        }
    }
}
