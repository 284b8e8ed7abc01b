package com.zenvonor.showlink.scannerUtils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.socketmobile.scanapi.ISktScanApi;
import com.socketmobile.scanapi.ISktScanObject;
import com.socketmobile.scanapi.SktScanner;
import com.zenvonor.showlink.database.DataAccess;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The application: opens the database, tracks whether the app went to the background, and opens
 * the Socket Mobile ScanAPI, turning its scanner's events into the broadcasts ScannerReceiver
 * handles.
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

    private ISktScanApi mScanApi;
    /**
     * The connected scanner's name, null while none is connected.
     */
    private volatile String mDeviceName;
    /**
     * Commands sent to the scanner, run in order as their answers arrive.
     */
    private final Queue<ICommandContextCallback> mCommands = new ConcurrentLinkedQueue<>();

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

        mScanApi = SktScanner.newApi();
        // Once opened, the initialization thread goes on waiting for the scanner's events.
        ScanAPIInitialization initialization = new ScanAPIInitialization(mScanApi, result -> {
            if (result == 0) {
                waitForScanObjects();
            }
        });
        initialization.setDaemon(true);
        initialization.start();
    }

    private void waitForScanObjects() {
        try {
            ISktScanObject object;
            while ((object = mScanApi.WaitForScanObject()) != null) {
                onScanObject(object);
            }
        } catch (InterruptedException e) {
            Debug.MSG(Debug.kLevelWarning, "ScanAPI wait interrupted");
        }
    }

    private void onScanObject(ISktScanObject object) {
        switch (object.getKind()) {
            case ISktScanObject.DEVICE_ARRIVAL:
                mDeviceName = object.getDeviceName();
                sendBroadcast(new Intent(NOTIFY_SCANNER_ARRIVAL).putExtra(EXTRA_DEVICENAME, mDeviceName));
                break;
            case ISktScanObject.DEVICE_REMOVAL:
                mDeviceName = null;
                mCommands.clear();
                sendBroadcast(new Intent(NOTIFY_SCANNER_REMOVAL));
                break;
            case ISktScanObject.DECODED_DATA:
                sendBroadcast(new Intent(NOTIFY_DATA_ARRIVAL)
                        .putExtra(EXTRA_DECODEDDATA, object.getData())
                        .putExtra(EXTRA_SYMBOLOGY_NAME, object.getSymbologyName())
                        .putExtra(EXTRA_BATTERYLEVEL, object.getBatteryLevel() + "%"));
                break;
            case ISktScanObject.BATTERY_LEVEL:
                ICommandContextCallback command = mCommands.poll();
                if (command != null) {
                    command.run(object);
                }
                break;
        }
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
        return mDeviceName != null;
    }

    /**
     * Asks the connected scanner for its battery level, which comes back as
     * GET_BATTERYLEVEL_COMPLETE. Nothing to ask while no scanner is connected.
     */
    public void getBatteryLevel() {
        if (isDeviceConnected()) {
            mCommands.add(object -> sendBroadcast(new Intent(GET_BATTERYLEVEL_COMPLETE)
                    .putExtra(EXTRA_BATTERYLEVEL, object.getBatteryLevel() + "%")));
            mScanApi.GetBatteryLevel();
        }
    }

    /**
     * Sets the barcodes the connected scanner may read for the current show. The scanner reads
     * every symbology the badges use, so there is nothing to set.
     */
    public void setUpBarcodeAllowed() {
    }
}
