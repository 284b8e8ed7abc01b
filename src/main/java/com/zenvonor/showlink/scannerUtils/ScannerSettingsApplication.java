package com.zenvonor.showlink.scannerUtils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvonor.showlink.database.DataAccess;

/**
 * The application: opens the database and tracks whether the app went to the background. It also
 * names the broadcasts and extras the scanner side sends to ScannerReceiver; no scanner is
 * connected yet.
 */
public class ScannerSettingsApplication extends Application {
    public static final String NOTIFY_DATA_ARRIVAL = "com.zenvonor.showlink.NOTIFY_DATA_ARRIVAL";
    public static final String NOTIFY_SCANNER_ARRIVAL = "com.zenvonor.showlink.NOTIFY_SCANNER_ARRIVAL";
    public static final String NOTIFY_SCANNER_REMOVAL = "com.zenvonor.showlink.NOTIFY_SCANNER_REMOVAL";
    public static final String NOTIFY_ERROR_MESSAGE = "com.zenvonor.showlink.NOTIFY_ERROR_MESSAGE";
    public static final String NOTIFY_CLOSE_ACTIVITY = "com.zenvonor.showlink.NOTIFY_CLOSE_ACTIVITY";
    public static final String GET_BATTERYLEVEL_COMPLETE = "com.zenvonor.showlink.GET_BATTERYLEVEL_COMPLETE";

    /**
     * char[] of the decoded data.
     */
    public static final String EXTRA_DECODEDDATA = "DecodedData";
    public static final String EXTRA_SYMBOLOGY_NAME = "SymbologyName";
    public static final String EXTRA_BATTERYLEVEL = "BatteryLevel";
    public static final String EXTRA_DEVICENAME = "DeviceName";

    /**
     * A pause longer than this between one screen's onPause and the next one's onResume counts
     * as a trip to the background.
     */
    private static final long MAX_ACTIVITY_TRANSITION_MILLIS = 2000;

    private static ScannerSettingsApplication sInstance;

    /**
     * Read in onResume before BaseActivity clears it.
     */
    public boolean wasInBackground;

    /**
     * Screens created and not yet destroyed.
     */
    private int mViewCount;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mToBackground = () -> wasInBackground = true;

    public static ScannerSettingsApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        DataAccess.init(this);
    }

    public void increaseViewCount() {
        mViewCount++;
    }

    public void decreaseViewCount() {
        mViewCount--;
    }

    public void startActivityTransitionTimer() {
        mHandler.postDelayed(mToBackground, MAX_ACTIVITY_TRANSITION_MILLIS);
    }

    public void stopActivityTransitionTimer() {
        mHandler.removeCallbacks(mToBackground);
        wasInBackground = false;
    }

    public boolean isDeviceConnected() {
        return false;
    }

    /**
     * Asks the connected scanner for its battery level, which comes back as
     * GET_BATTERYLEVEL_COMPLETE. Nothing to ask while no scanner is connected.
     */
    public void getBatteryLevel() {
    }

    /**
     * Sets the barcodes the connected scanner may read for the current show. Nothing to set while
     * no scanner is connected.
     */
    public void setUpBarcodeAllowed() {
    }
}
