package com.zenvonor.showlink.utils;

import android.util.Log;

/**
 * The app's trace log, written to logcat under the ShowLink tag.
 */
public final class LogHelper {
    private static final String TAG = "ShowLink";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void stackTrace(Class<?> source, Exception exception) {
        Log.e(TAG, source.getName(), exception);
    }
}
