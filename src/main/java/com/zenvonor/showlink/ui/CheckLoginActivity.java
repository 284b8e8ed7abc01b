/*
 * Decides where the app goes on launch: with a stored session it opens the home page, and without
 * one it opens the login screen. With a session and a network, it gets a GPS fix, sends the login
 * request with that position, then the login-page request, and finally calls startNextActivity.
 * With a session but no network, it goes straight to the home page with stored data. Without a
 * session, it makes only the login-page request, and an offline start shows an alert instead.
 * Navigation asked for while the screen is paused is saved in shouldStartNextActivity and replayed
 * in onResume.
 */
package com.zenvonor.showlink.ui;

import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.DialogConstantsManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.managers.ShowListManager;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.LocationHelper;
import com.zenvonor.showlink.utils.LocationRequestListener;
import com.zenvonor.showlink.utils.LogHelper;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.utils.Permission;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.LoginPageRequest;
import com.zenvonor.showlink.webservices.requests.LoginRequest;
import com.zenvonor.showlink.webservices.responses.LoginPageResponse;
import com.zenvonor.showlink.webservices.responses.LoginResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class CheckLoginActivity extends BaseActivity implements LocationRequestListener {

    /**
     * True only when the user is marked logged in and an encrypted password exists for the stored
     * USER_NAME; startNextActivity uses it to choose between home and login.
     */
    private boolean existsSessionToken;
    /**
     * Holds the quick NetworkHelper.isOnline result; in the session path it is replaced by a
     * stricter check that also needs the server to be reachable.
     */
    private boolean isOnline;
    private LocationHelper mLocationHelper;
    /**
     * Set only in executeLoginRequest, when the server's show timestamp differs from the local
     * one; passed to goHomePage so the home page knows the show data is stale.
     */
    private boolean needUpdateShow;
    /**
     * Last-update timestamp of the locally stored current show, or "" when no show is stored;
     * compared against the server value after login.
     */
    private String mDataBaseTimeStamp;
    /**
     * Set when navigation is requested while paused; onResume clears it and runs startNextActivity
     * once.
     */
    private boolean shouldStartNextActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogConstantsManager.clearInstance();
        ActivityHelper.onBackGround = false;
        setContentView(R.layout.checkin_login);
        isOnline = NetworkHelper.isOnline();
        String userName = Global.getPreference(this, "USER_NAME");
        // Both conditions must hold: being logged in without a saved encrypted password counts as
        // no session.
        existsSessionToken = Global.isLogged(this) && Global.hasEncryptPassword(this, userName);
        needUpdateShow = false;

        if (existsSessionToken) {
            LogHelper.log("Session token exist");
            // Overrides the earlier isOnline value, so a network without a reachable server is
            // treated as offline and leads to the home page with stored data.
            isOnline = NetworkHelper.isReacheable() && NetworkHelper.isOnline();

            User user = Global.getSavedUser(this);
            FirebaseCrashlytics.getInstance().setUserId(userName);
            int currentShowID = 0;
            // The show lookup uses the account id of User.getInstance() and the lite flag, not the
            // user object read just above.
            boolean hasShow = DataAccess.getInstance().hasShow(User.getInstance().getAccountID(), User.isLiteVersion());
            mDataBaseTimeStamp = "";
            if (hasShow) {
                ShowListManager manager = new ShowListManager();
                BasicShow currentShow = manager.loadCurrentShowFromDB(getApplicationContext());
                SettingsManager.getInstance(this).loadDefaultSalesperson(this);

                // A stored show list with no current show leaves currentShowID at 0 and the
                // timestamp at "".
                if (currentShow != null) {
                    currentShowID = currentShow.getAcctShowID();
                    SettingsManager.getInstance(this).setCurrentShow(currentShow);
                    mDataBaseTimeStamp = currentShow.getLastUpdateTimestamp();
                }
            }
            // The account show id is 0 when no current show could be loaded.
            user.setAcctShowID(currentShowID);

            if (isOnline) {
                // The login request waits for the location callback, so nothing further happens
                // until onLocationChanged fires.
                getGPSLocation();
            } else if (!ActivityHelper.onBackGround) {
                finish();
                goHomePage();
            }

        } else if (isOnline) {
            executeLoginPageRequest();
        } else {
            LogHelper.log("CheckLogin - No internet");
            AlertHelper.showAlert(this,
                    this,
                    R.string.alert,
                    this.getString(R.string.not_internet_login),
                    -1);
        }

    }

    private void executeLoginPageRequest() {
        LoginPageRequest loginPageRequest = new LoginPageRequest();

        Call<LoginPageResponse> call = ApiManager.getInstanceService().loginPage(loginPageRequest);
        call.enqueue(new AppCallback<LoginPageResponse>(this) {
            @Override
            public void onSuccess(Call<LoginPageResponse> call, Response<LoginPageResponse> response) {
                // Keeps the login-page response in a shared static instance for other screens to
                // read.
                LoginPageResponse.setInstance(response.body());

                // When a rental unit id is set, FIRST_RUN is stored as true.
                if (User.getRentalUnitID() > 0) {
                    Global.savePreference(CheckLoginActivity.this, "FIRST_RUN", true);
                }

                // The alert text comes from the login response stored on User (set in
                // executeLoginRequest), not from the login-page body just received.
                String loginAlert = User.getInstance().getLoginResponse().getLoginAlert();

                // The server login alert is shown only without a session. It uses dialog id 13, so
                // closing it continues through startNextActivity.
                if (!existsSessionToken && loginAlert != null && !loginAlert.isEmpty()) {
                    AlertHelper.showAlert(CheckLoginActivity.this,
                            CheckLoginActivity.this,
                            R.string.alert,
                            loginAlert,
                            13);
                } else {
                    startNextActivity();
                }
            }

            @Override
            public void onConnectionError(Call<LoginPageResponse> call, Throwable t) {
                super.onConnectionError(call, t);
                handleConnectionError(t);
            }
        });
    }

    private void executeLoginRequest() {
        LoginRequest loginRequest = new LoginRequest(this);

        Call<LoginResponse> call = ApiManager.getInstanceService().login(loginRequest);
        call.enqueue(new AppCallback<LoginResponse>(this) {
            @Override
            public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                // The login response must be stored before executeLoginPageRequest runs, because
                // that request's callback reads the login alert from it.
                User.getInstance().setLoginResponse(loginResponse, false);
                String newTimeStamp = loginResponse.getShowInfoLastUpdateTimestamp();

                // Example: local "" (no stored show) and server "T1" sets the flag; local "T1" and
                // server "T1", or a null or empty server value, leaves it false.
                if (newTimeStamp != null && !newTimeStamp.isEmpty() && !newTimeStamp.equals(mDataBaseTimeStamp)) {
                    needUpdateShow = true;
                }
                // The login-page request always follows a successful login, so startNextActivity
                // is reached only through that request's callback.
                executeLoginPageRequest();
            }

            @Override
            public void onConnectionError(Call<LoginResponse> call, Throwable t) {
                super.onConnectionError(call, t);
                handleConnectionError(t);
            }

            @Override
            public void onReloginRequired(String errorMessage) {
                // Re-login goes through goLogin, so a paused screen defers it and drops the
                // session flag.
                goLogin();
            }
        });
    }

    /**
     * With a session, any connection failure falls back to the home page with stored data, on
     * the next onResume while paused. Without a session, socket timeouts show the no-internet
     * message, and every other failure shows the generic service error.
     */
    public void handleConnectionError(Throwable t) {
        if (this.existsSessionToken) {
            if (!ActivityHelper.onBackGround) {
                finish();
                goHomePage();
            } else {
                shouldStartNextActivity = true;
            }

        } else if (t != null && (t instanceof IOException ||
                t instanceof SocketTimeoutException ||
                t instanceof ConnectException)) {

            // Inside the I/O branch, only a socket timeout gets the no-internet text; a refused
            // connection or other IOException gets the generic error.
            if (t instanceof SocketTimeoutException ||
                    t instanceof TimeoutException) {
                AlertHelper.showAlert(this,
                        this,
                        R.string.alert,
                        getString(R.string.not_internet_login),
                        -1);
            } else {
                AlertHelper.showAlert(this,
                        this,
                        R.string.alert,
                        getString(R.string.service_error_generic),
                        -1);
            }
        } else {
            AlertHelper.showAlert(this,
                    this,
                    R.string.alert,
                    getString(R.string.service_error_generic),
                    -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.onBackGround = false;
        // Replays a navigation that startNextActivity deferred because the screen was paused.
        if (shouldStartNextActivity) {
            shouldStartNextActivity = false;
            startNextActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every navigation helper here checks this flag to decide whether to navigate now or
        // defer.
        ActivityHelper.onBackGround = true;
    }

    @Override
    public void onDialogClosed(int dialogId, int which) {
        LogHelper.log("CheckLogin - onDialogClosed");
        switch (dialogId) {
            // Dialog 3 leads to login and dialog 13 continues the launch flow; any other id, such
            // as the -1 used by this screen's alerts, closes the screen.
            case 3:
                goLogin();
                break;
            case 13:
                startNextActivity();
                break;
            default:
                finish();
                break;
        }
    }

    private void goLogin() {
        // While paused it is deferred as startNextActivity is, with the session dropped so that
        // the next onResume goes to login.
        if (!ActivityHelper.onBackGround) {
            this.finish();
            goLogin(false, isOnline);
        } else {
            existsSessionToken = false;
            shouldStartNextActivity = true;
        }
    }

    private void startNextActivity() {
        if (this.existsSessionToken) {
            if (!ActivityHelper.onBackGround) {
                // The scanned show id is reset to -1 before the home page opens.
                User.getInstance().setScannedShowID(-1);
                goHomePage(needUpdateShow, false);
                // finish follows the navigation call, so this screen does not stay on the back
                // stack.
                finish();
            } else {
                shouldStartNextActivity = true;
            }
        } else {
            // Without a session the login screen is the only destination, and goLogin handles
            // deferral while paused.
            goLogin();
        }
    }

    private void getGPSLocation() {
        // The activity acts as both context and listener, so the fix arrives in onLocationChanged.
        mLocationHelper = new LocationHelper(this, this);
        mLocationHelper.initRequest();
    }

    @Override
    public void onLocationChanged(Location location) {
        LogHelper.log("onLocationChanged");
        // Coordinates are stored on User before the login request is built, so LoginRequest can
        // read them.
        User.getInstance().setLatitude(location.getLatitude());
        User.getInstance().setLongitude(location.getLongitude());
        executeLoginRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location request restarts only for the location request code, and only when every
        // result was granted; any denial just shows a toast.
        if (werePermissionsGranted(grantResults)) {
            if (requestCode == Permission.LOCATION.requestCode) {
                mLocationHelper.initRequest();
            }
        } else {
            Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
