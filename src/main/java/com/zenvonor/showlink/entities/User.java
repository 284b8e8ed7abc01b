package com.zenvonor.showlink.entities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.webservices.responses.LoginResponse;

/**
 * The signed-in user, one per process. Account, person, session token and the lite flag come from
 * the login response; a new user has an empty response and so no session token.
 */
public class User {

    private static User sInstance;

    private String mLogin;
    private String mPassword;
    private String mHashedPassword;
    /**
     * Null when no show was scanned: LoginRequest then sends the plain password.
     */
    private Integer mScannedShowID;
    private int mAcctShowID;
    private double mLatitude;
    private double mLongitude;
    /**
     * Negative means no rental unit.
     */
    private int mRentalUnitID = -1;
    private LoginResponse mLoginResponse = new LoginResponse();

    public static synchronized User getInstance() {
        if (sInstance == null) {
            sInstance = new User();
        }
        return sInstance;
    }

    public static synchronized void clearInstance() {
        sInstance = null;
    }

    public static boolean isLogged() {
        String token = getInstance().getSessionToken();
        return token != null && !token.isEmpty();
    }

    public static boolean isLiteVersion() {
        return getInstance().mLoginResponse.isLiteVersion();
    }

    public static int getRentalUnitID() {
        return getInstance().mRentalUnitID;
    }

    public void setRentalUnitID(int rentalUnitID) {
        mRentalUnitID = rentalUnitID;
    }

    public int getAccountID() {
        return mLoginResponse.getAccountID();
    }

    public int getPersonID() {
        return mLoginResponse.getPersonID();
    }

    public String getSessionToken() {
        return mLoginResponse.getSessionToken();
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getHashedPassword() {
        return mHashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        mHashedPassword = hashedPassword;
    }

    public Integer getScannedShowID() {
        return mScannedShowID;
    }

    /**
     * A negative id (callers pass -1) clears the scanned show.
     */
    public void setScannedShowID(int scannedShowID) {
        mScannedShowID = scannedShowID < 0 ? null : scannedShowID;
    }

    public int getAcctShowID() {
        return mAcctShowID;
    }

    public void setAcctShowID(int acctShowID) {
        mAcctShowID = acctShowID;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public LoginResponse getLoginResponse() {
        return mLoginResponse;
    }

    /**
     * applySettings is true after a sign-in from the login screen: the server's LockApp and Set*
     * values that are present then replace the local settings.
     */
    public void setLoginResponse(LoginResponse loginResponse, boolean applySettings) {
        mLoginResponse = loginResponse;
        if (!applySettings) {
            return;
        }
        Context context = ActivityHelper.getApplicationContext();
        SettingsManager settings = SettingsManager.getInstance(context);
        if (loginResponse.getLockApp() != null)
            settings.setLockApp(loginResponse.getLockApp(), context);
        if (loginResponse.getSetDefaultSalesperson() != null)
            settings.setDefaultSalesperson(loginResponse.getSetDefaultSalesperson(), context);
        if (loginResponse.getSetDefaultFollowup() != null)
            settings.setDefaultFollowUp(loginResponse.getSetDefaultFollowup(), context);
        if (loginResponse.getSetSleepWhenInactive() != null)
            settings.setSleepTimeout(loginResponse.getSetSleepWhenInactive(), context);
        if (loginResponse.getSetPreventDeviceSleep() != null)
            settings.setPreventDeviceSleep(loginResponse.getSetPreventDeviceSleep(), context);
        if (loginResponse.getSetDimWhenInactive() != null)
            settings.setLowerBrightness(loginResponse.getSetDimWhenInactive(), context);
        if (loginResponse.getSetVolume() != null)
            settings.setSoundValue(loginResponse.getSetVolume(), context);
        if (loginResponse.getSetRotateToScan() != null)
            settings.setRotateScan(loginResponse.getSetRotateToScan(), context);
    }

    /**
     * Ends the session. The "singOut" broadcast finishes every open screen (ScanLeadActivity
     * stops its lead sync as it goes); it is sent before the login screen starts, so that screen
     * does not receive it.
     */
    public void logout(Activity activity) {
        Global.cleanSessionToken(activity);
        clearInstance();
        Intent intent = new Intent(Global.INTENT_SIGN_OUT);
        intent.setType("text/plain");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        ((BaseActivity) activity).goLogin(false, NetworkHelper.isOnline());
    }
}
