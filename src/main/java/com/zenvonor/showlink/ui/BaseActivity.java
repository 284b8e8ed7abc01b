/*
 * Base activity that ties each app screen's lifecycle to shared app-wide state and common helpers.
 * onCreate registers a local "singOut" receiver that finishes the screen and a scanner receiver
 * for six scanner broadcasts; it also sends the user to the splash screen when no session token
 * exists. onDestroy unregisters both receivers. The static fields sActiveActivities and
 * sLastActiveActivity are updated in onResume and onPause, and decide when the app counts as
 * running and when sleep mode is removed. A handler lowers screen brightness after a minute
 * without user interaction, and helpers cover the progress dialog, login and home navigation,
 * orientation locking, permissions and relaunching the process.
 */
package com.zenvonor.showlink.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.scannerUtils.BadgeKeyCodeListener;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;
import com.zenvonor.showlink.scannerUtils.ScannerReceiver;
import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;
import com.zenvonor.showlink.ui.tablet.ScanLeadTabletActivity;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.IAlertHelperIds;
import com.zenvonor.showlink.utils.LogHelper;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.utils.Permission;
import com.zenvonor.showlink.vision.BarcodeCaptureActivity;

public abstract class BaseActivity extends AppCompatActivity implements AlertHelper.AlertDialogListener, IAlertHelperIds, BadgeKeyCodeListener {
    /**
     * Toolbar elevation used when shouldShowActionBarDivider returns true; otherwise the elevation
     * is 0.
     */
    private static final float ACTIONBAR_ELEVATION = 3.0f;
    /**
     * Static, so it is shared by every activity; onResume shows the restart alert only when
     * storage permission is granted while this is false.
     */
    protected static boolean mLastCheckPermission = true;
    public static boolean mIsRunning;
    /**
     * Shared count of resumed activities across all subclasses: onResume adds one and onPause
     * subtracts one, so it is 0 when none is in the foreground.
     */
    public static int sActiveActivities;
    /**
     * Local class name of the last paused activity; it is cleared to null only when the last
     * activity is destroyed, which lets onStart detect a fresh start.
     */
    private static String sLastActiveActivity;
    public KillReceiver mKillReceiver;
    protected boolean isPortrait = false;
    protected Handler dimHandler;
    protected ScannerReceiver mScannerReceiver;
    public boolean mIsOnBackground = false;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ProgressDialog mProgressDialog;
    /**
     * Posted on dimHandler so brightness drops once delayDimMillis pass with no user interaction.
     */
    private final Runnable DoOnTimeOut = () -> SettingsManager.getInstance(this).activateLowerBrightness(this);
    /**
     * 60 * 1000 = 60000 ms, so the screen dims after one minute idle.
     */
    private static final long delayDimMillis = 60 * 1000;

    /**
     * Read from a boolean resource, so the answer follows whichever resource qualifier the device
     * matches.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.log(getClass().getName() + " OnCreate");

        // The same call appears in onStart and onResume, so ActivityHelper always holds the
        // activity most recently created, started or resumed.
        ActivityHelper.setContext(this);

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        mIsOnBackground = false;

        if (User.isLogged()) {
            SettingsManager.getInstance(this).activateKeepScreenOnFlag(this);
        }

        mKillReceiver = new KillReceiver();
        // IntentFilter.create sets both the action and a MIME type, so a broadcast only matches if
        // it carries action "singOut" and type "text/plain".
        getLocalBroadcastManager().registerReceiver(mKillReceiver, IntentFilter.create("singOut", "text/plain"));

        // A null or empty session token on any screen except splash, login, check-login or barcode
        // capture redirects to SplashActivity. onCreate keeps running after finish(), so the
        // receivers below are still registered and onDestroy can unregister them.
        if ((User.getInstance().getSessionToken() == null || User.getInstance().getSessionToken().isEmpty()) && isNotInitialScreen()){
            if (this instanceof ScanLeadActivity){
                ((ScanLeadActivity)this).disableOrientationListeners();
            }
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }


        // Rotation is measured from the device's natural orientation: 0 and 180 count as portrait,
        // while 90 and 270 count as landscape.
        int orientation =
                this.getWindowManager().getDefaultDisplay().getOrientation();
        isPortrait = (orientation == Surface.ROTATION_180) ||
                (orientation == Surface.ROTATION_0);

        // One receiver instance is registered for six actions; the single unregisterReceiver call
        // in onDestroy removes all of them.
        mScannerReceiver = new ScannerReceiver(this);
        IntentFilter newIntentFilter = new IntentFilter(
                ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL);
        registerReceiver(mScannerReceiver, newIntentFilter);
        newIntentFilter = new IntentFilter(
                ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL);
        registerReceiver(mScannerReceiver, newIntentFilter);
        newIntentFilter = new IntentFilter(
                ScannerSettingsApplication.NOTIFY_SCANNER_REMOVAL);
        registerReceiver(mScannerReceiver, newIntentFilter);
        newIntentFilter = new IntentFilter(
                ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE);
        registerReceiver(mScannerReceiver, newIntentFilter);
        newIntentFilter = new IntentFilter(
                ScannerSettingsApplication.NOTIFY_CLOSE_ACTIVITY);
        registerReceiver(mScannerReceiver, newIntentFilter);
        newIntentFilter = new IntentFilter(
                ScannerSettingsApplication.GET_BATTERYLEVEL_COMPLETE);
        registerReceiver(mScannerReceiver, newIntentFilter);

        dimHandler = new Handler();

        // Paired with decreaseViewCount in onDestroy, so the count tracks created BaseActivity
        // instances.
        ScannerSettingsApplication.getInstance().increaseViewCount();
    }

    /**
     * Runs on every onResume. If the layout has no R.id.toolbar, the action bar that the theme
     * supplies is configured instead.
     */
    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            // Set logo in toolbar
            actionBar.setLogo(User.isLiteVersion() ? R.drawable.ic_showlink_logo_lite : R.drawable.ic_showlink_logo);
            actionBar.setDisplayUseLogoEnabled(true);
            // Subclasses that override shouldShowActionBarDivider to return false get a flat
            // action bar with 0 elevation.
            actionBar.setElevation(shouldShowActionBarDivider()?ACTIONBAR_ELEVATION:0);
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled());
        }
        // The separate logo image view is only swapped in the lite version; otherwise it keeps its
        // layout drawable.
        ImageView imageLogo = findViewById(R.id.imageLogoActionBar);
        if (imageLogo != null & User.isLiteVersion()){
            imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_showlink_logo_lite));
        }
    }

    @Override
    protected void onStart() {
        LogHelper.log(getClass().getName() + " OnStart");
        // Both conditions hold only before any activity has paused, or after onDestroy of the last
        // activity cleared sLastActiveActivity.
        if (sActiveActivities == 0 && sLastActiveActivity == null) {
            mIsRunning = true;
        }
        super.onStart();

        ActivityHelper.setContext(this);
    }

    @Override
    protected void onResume() {
        LogHelper.log(getClass().getName() + " OnResume");
        // When storage permission is granted but the shared flag is false, the flag is set and the
        // restart alert from resetScanApiSettings is shown.
        if (checkPermission(Permission.STORAGE_PAIR_SCANNER) & !mLastCheckPermission){
            mLastCheckPermission = true;
            resetScanApiSettings();
        }
        sActiveActivities++;
        mIsOnBackground = false;
        ScannerSettingsApplication application = (ScannerSettingsApplication) getApplication();

        if (User.isLogged()) {
            SettingsManager.getInstance(this).activateKeepScreenOnFlag(this);
        }

        // Stops the application timer that onPause starts, so moving between two activities pairs
        // each start with a stop.
        application.stopActivityTransitionTimer();

        // Logged when no activity has paused yet, or when the last paused activity is this same
        // class returning to the front.
        if (sLastActiveActivity == null || sLastActiveActivity.equals(getLocalClassName())) {
            LogHelper.log(getClass().getName() + ": Application comes from background");
        }

        super.onResume();
        // Removing before posting keeps at most one pending dim callback.
        dimHandler.removeCallbacks(DoOnTimeOut);
        dimHandler.postDelayed(DoOnTimeOut, delayDimMillis);

        ActivityHelper.setContext(this);

        setUpToolbar();
    }

    @Override
    protected void onPause() {
        LogHelper.log(getClass().getName() + " OnPause");
        sActiveActivities--;
        mIsOnBackground = true;
        ScannerSettingsApplication application = (ScannerSettingsApplication) getApplication();
        application.startActivityTransitionTimer();
        // onDestroy compares its own name with this value to tell whether it was the last screen
        // in use.
        sLastActiveActivity = getLocalClassName();
        super.onPause();
        // The pending dim is cancelled so brightness is not lowered while the screen is paused.
        dimHandler.removeCallbacks(DoOnTimeOut);
    }

    @Override
    protected void onDestroy() {

        LogHelper.log(getClass().getName() + " OnDestroy");

        ScannerSettingsApplication.getInstance().decreaseViewCount();
        // The lambda skips all work once isFinishing() is true, so dismissProgressDialog is also
        // called directly further down.
        setVisibleProgressBar(false, "");

        unregisterReceiver(mScannerReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mKillReceiver);

        // Only the last screen shuts the app state down. For example, if A pauses (count 0, last =
        // A) and A is then destroyed, the app is marked not running. If B paused after A, A's
        // onDestroy changes nothing.
        if (sActiveActivities <= 0){
            if (getLocalClassName().equals(sLastActiveActivity)) {
                mIsRunning = false;
                sLastActiveActivity = null;
                SettingsManager.getInstance(this).removeApplicationSleepMode(this);
            }
        }

        // Expects the layout root to have id root_view; without it findViewById returns null and
        // unbindDrawables does nothing.
        unbindDrawables(findViewById(R.id.root_view));
        System.gc();
        Runtime.getRuntime().gc();

        dismissProgressDialog();

        super.onDestroy();
    }

    public boolean isActivityOnBackground() {
        return mIsOnBackground;
    }

    /**
     * Restart the handler to wake up screen on
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key restores full brightness before the one-minute countdown is restarted.
        SettingsManager.getInstance(this).removeLowerBrightness(this);
        dimHandler.removeCallbacks(DoOnTimeOut);
        dimHandler.postDelayed(DoOnTimeOut, delayDimMillis);
    }

    public void showReloginAlert(String message) {
        // Alert id 6 is handled in onDialogClosed, which opens the login screen.
        AlertHelper.showAlert(this, this, R.string.alert, message, 6);
    }

    /**
     * Work is posted through runOnUiThread, so this may be called from background threads. The
     * dialog is created once and reused; its message is only set at creation, so a later call with
     * a different message still shows the first text.
     */
    public void setVisibleProgressBar(final boolean visible, final String message) {
        try {
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    if (visible) {
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(ActivityHelper.getApplicationContext());
                            mProgressDialog.setTitle(null);
                            mProgressDialog.setMessage(message);
                            mProgressDialog.setCancelable(false);
                        }


                        if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
                            mProgressDialog.show();
                        }
                    } else {
                        dismissProgressDialog();

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is not showing; the instance is kept for
     * reuse.
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    public void showProgressBar(String message) {
        setVisibleProgressBar(true, message);
    }

    public void hideProgressBar() {
        setVisibleProgressBar(false, "");
    }

    @Override
    public void onDialogClosed(int alertId, int button) {
        switch (alertId) {
            // Only alert id 6 is handled; any other id is ignored here.
            case 6:
                // Login is opened with no existing session token and with the current online
                // state.
                goLogin(false, NetworkHelper.isOnline());
                break;
        }

    }

    public void goLogin(boolean existsSessionToken, boolean isOnline) {
        Intent intent = new Intent(this, LoginPageActivity.class);
        intent.putExtra("IS_ONLINE", isOnline);
        intent.putExtra("EXISTS_SESSION_TOKEN", existsSessionToken);
        startActivity(intent);
    }

    protected void goHomePage() {
        goHomePage(false, false);
    }

    protected void goHomePage(boolean needUpdated, boolean scanToLogin) {
        LogHelper.log("App goes to LoginPage");
        // Home is the scan-lead screen, in its tablet or phone class according to
        // ActivityHelper.isTablet.
        Intent intent = new Intent(this, (ActivityHelper.isTablet(this)) ? ScanLeadTabletActivity.class : ScanLeadPhoneActivity.class);
        intent.putExtra("NEED_UPDATED", needUpdated);
        intent.putExtra("SCAN_TO_LOGIN", scanToLogin);
        startActivity(intent);
    }

    public void lockCurrentScreenOrientation() {
        if (ActivityHelper.isTablet(this)) {
            lockTabletScreenOrientation();
        } else {
            lockPhoneScreenOrientation();
        }
    }

    private void lockPhoneScreenOrientation() {

        // Only the unlocked values (unspecified, behind, user) are replaced by the current
        // configuration orientation; any other requested orientation is applied again unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_BEHIND|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER) {

            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    ActivityLoader.requestScreenOrientationLandscape(this);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    ActivityLoader.requestScreenOrientationPortrait(this);
                    break;
                // A square configuration has no side to lock, so the orientation stays
                // unspecified.
                case Configuration.ORIENTATION_SQUARE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
            }
        } else {
            setRequestedOrientation(getRequestedOrientation());
        }
    }

    /**
     * On tablets, anything that is not landscape, including square or undefined, is locked to
     * portrait.
     */
    private void lockTabletScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityLoader.requestScreenOrientationLandscape(this);
        } else {
            ActivityLoader.requestScreenOrientationPortrait(this);
        }
    }

    public void unlockScreenOrientation() {
        // SENSOR lets the display follow the device's rotation sensor again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }


    /**
     * Stored in milliseconds since the epoch under "UI_TIMESTAMP", the same key that
     * retriveUITimestamp reads.
     */
    protected void saveUITimestamp() {
        long now = System.currentTimeMillis();
        Global.savePreference(this, "UI_TIMESTAMP", now);
    }

    protected long retriveUITimestamp() {
        return Global.getPreferenceLong(this, "UI_TIMESTAMP");
    }

    public boolean isNotInitialScreen() {
        // These four classes are the initial screens; they skip the session-token redirect and
        // show no up arrow.
        return !(this instanceof SplashActivity | this instanceof LoginPageActivity | this instanceof CheckLoginActivity | this instanceof BarcodeCaptureActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogHelper.log(getClass().getName() + " OnOptionsItemSelected " + (item == null ? null : item.getTitle()));
        int id = item.getItemId();

        // The toolbar home button is consumed and passed to onUpNavigationPressed, which finishes
        // the activity unless a subclass overrides it.
        if (id == android.R.id.home) {
            onUpNavigationPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onUpNavigationPressed() {
        finish();
    }

    /**
     * With the rotate-scan setting on, either a landscape configuration or ActivityLoader's mode
     * check makes this true. For example, a portrait configuration with the setting on and
     * isLandscapeMode returning true gives true. With the setting off, only the configuration
     * counts.
     */
    public boolean isLandscape(int orientationMode) {
        int orientation = getResources().getConfiguration().orientation;
        boolean isConfigOrientationLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isOrientationPortraitMode()) {
            boolean isLandscape = ActivityLoader.isLandscapeMode(this, orientationMode);
            return isConfigOrientationLandscape | isLandscape;
        }
        return isConfigOrientationLandscape;
    }

    public boolean isOrientationPortraitMode() {
        return SettingsManager.getInstance(this).isRotateScan();
    }

    /**
     * Walks the view tree recursively, clearing background callbacks and removing children.
     * AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
     */
    protected void unbindDrawables(View view) {
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                background.setCallback(null);
                view.setBackgroundResource(0);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (!(view instanceof AdapterView)) {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        }
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        // Created lazily on first use and cached for later calls.
        if (mLocalBroadcastManager == null)
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        return mLocalBroadcastManager;
    }

    /**
     * The up arrow is shown on every screen except the initial ones.
     */
    public boolean displayHomeAsUpEnabled() {
        return isNotInitialScreen();
    }

    private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast that matches the "singOut" filter closes this activity.
            finish();
        }
    }


    public void requestPermission(Permission permission) {
        // The request is asynchronous; the result arrives in onRequestPermissionsResult with
        // permission.requestCode.
        ActivityCompat.requestPermissions(this, permission.permissionToCheck, permission.requestCode);
    }

    public boolean checkPermission(Permission permission) {
        // Returns false at the first permission not granted; an empty permission array returns
        // true.
        for (int i = 0; i < permission.permissionToCheck.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permission.permissionToCheck[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected boolean werePermissionsGranted(int[] grantResults) {
        // A null or empty result array, as when a request is cancelled, counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }

        boolean result = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                result = false;
                break;
            }
        }

        return result;
    }

    protected void openApplicationPermissionsScreen() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI for this app opens its own details page in system settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public void resetScanApiSettings(){
        // Any button on the alert schedules a relaunch 100 ms later through an RTC alarm and then
        // ends the process. FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
        // code 0.
        AlertHelper.showAlert(this, getString(R.string.application_must_be_restarted), (alertId, button) -> {
            mLastCheckPermission = true;
            // Schedule a relaunch of the app shortly after the process exits
            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            System.exit(0);
        });
    }


    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Rebinds ButterKnife after each content change, so subclasses' annotated views are bound
        // once setContentView runs.
        ButterKnife.bind(this);
    }

    public boolean closeKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void doBadgeKeyDecode(BadgeKeyInfo info) {

    }

    /**
     * Returns true by default; overriding it to return false removes the toolbar elevation in
     * setUpToolbar.
     */
    public boolean shouldShowActionBarDivider() {
        return true;
    }

}
