package com.zenvonor.showlink.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the activity once it has been idle for the given number of seconds. The countdown
 * starts at construction; onActivity restarts it and cancel stops it.
 */
public final class InactivityTimer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish;
    private final long mDelayMillis;

    public InactivityTimer(Activity activity, int seconds) {
        mFinish = activity::finish;
        mDelayMillis = seconds * 1000L;
        onActivity();
    }

    public void onActivity() {
        cancel();
        mHandler.postDelayed(mFinish, mDelayMillis);
    }

    public void cancel() {
        mHandler.removeCallbacks(mFinish);
    }

    public void shutdown() {
        cancel();
    }
}
