package com.zenvonor.showlink.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.ActivityLoader;

/**
 * Splash shown at start-up. Once the timer runs out it opens CheckLoginActivity and finishes
 * itself, or defers both to onResume while the app is in the background.
 */
public class SplashActivity extends BaseActivity {
    private String TAG = SplashActivity.class.getCanonicalName();

    // Splash screen timer
    private boolean mActive = false;
    private final int mSplashTime = 300; // time to display the splash screen in milliseconds
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static boolean goToChecking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assign layout
        setContentView(R.layout.splash);

        upgradeSecurityProvider();

        // A "registrationComplete" local broadcast starts another timer thread. The receiver is
        // registered only between onResume and onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                timeToDisplaySplashScreen();
            }
        };
        timeToDisplaySplashScreen();
    }

    /**
     * Polls every 100 ms on a background thread. The splash stays at least mSplashTime (300 ms,
     * three sleeps) and longer while mActive holds. The finally block finishes the activity even
     * when the thread is interrupted, but not while onResume is still to start CheckLogin.
     */
    private void timeToDisplaySplashScreen() {
        // Thread for displaying the SplashScreen
        Thread splashThread = new Thread() {

            @Override
            public void run() {
                int waited = 0;
                try {
                    while (mActive || waited < mSplashTime) {
                        sleep(100);
                        // waited stops at mSplashTime, so it cannot keep growing while mActive
                        // holds the loop open.
                        if (waited < mSplashTime) {
                            waited += 100;
                        }
                    }
                    startCheckLogin();
                } catch (InterruptedException e) {
                } finally {
                    if (!goToChecking) {
                        finish();
                    }
                }
            }
        };
        splashThread.start();

    }

    private void upgradeSecurityProvider() {
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                // Nothing
            }

            @Override
            public void onProviderInstallFailed(int i, Intent intent) {
                // A failed provider install only raises a Play services notification. The splash
                // carries on either way.
                GoogleApiAvailability.getInstance().showErrorNotification(SplashActivity.this, i);
            }
        });
    }

    public boolean isEmulator() {
        return Build.MANUFACTURER.equals("unknown");
    }

    private void startCheckLogin() {
        // While in the background, navigation is deferred and onResume replays it through
        // goToChecking.
        if (!ActivityHelper.onBackGround) {
            startActivity(new Intent(this, CheckLoginActivity.class));
        } else {
            goToChecking = true;
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
        // startCheckLogin on the splash thread reads this flag to decide whether to defer.
        ActivityHelper.onBackGround = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.onBackGround = false;
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));

        if (goToChecking) {
            goToChecking = false;
            startCheckLogin();
            finish();
        }
    }

    /**
     * Empty so Back cannot leave the splash.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Phones are forced back to portrait on every configuration change. Tablets keep the new
        // orientation.
        if(!ActivityHelper.isTablet(this)){
            ActivityLoader.requestScreenOrientationPortrait(this);
        }

        super.onConfigurationChanged(newConfig);
    }
}
