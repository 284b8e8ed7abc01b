/*
 * Drives the sign-in screen: typed credentials, a biometric prompt or a scanned QR payload each
 * fill the shared User singleton, then a login request is sent and, on success, the user and
 * current show are saved before moving to the home page. Typed and biometric sign-ins first ask
 * LocationHelper for a GPS fix, and onLocationChanged is what calls executeLogin; scan sign-in
 * calls executeLogin directly. The isExecutingLogin flag keeps at most one login request in
 * flight. The goHome flag defers navigation until onResume when the activity is in the background.
 * Alert ids 12 and 13 link the alerts shown here to the branches in onDialogClosed.
 */
package com.zenvonor.showlink.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.DialogConstantsManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.managers.ShowListManager;
import com.zenvonor.showlink.scannerUtils.BadgeKeyCodeUtils;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.BiometricAuthHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.LocationHelper;
import com.zenvonor.showlink.utils.LocationRequestListener;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.utils.Permission;
import com.zenvonor.showlink.utils.Util;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.LoginPageRequest;
import com.zenvonor.showlink.webservices.requests.LoginRequest;
import com.zenvonor.showlink.webservices.responses.LoginPageResponse;
import com.zenvonor.showlink.webservices.responses.LoginResponse;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity que permite al usuario introducir las credenciales e intentar el acceso a la aplicación.
 */
@SuppressWarnings("all")
public class LoginPageActivity extends BaseActivity
        implements LocationRequestListener {

    @BindView(R.id.webLogin)
    WebView webView;
    @BindView(R.id.txtLogin)
    EditText usernameEditText;
    @BindView(R.id.txtPassword)
    EditText passwordEditText;
    @BindView(R.id.btnLogin)
    Button signInButton;
    @BindView(R.id.btnBiometric)
    View biometricAuthButton;

    /**
     * Set by getGPSLocation: true for the sign-in button and false for the biometric path.
     * scanToLogin sets it to false directly. onPreLogin passes it to showBiometricEnableDialog.
     */
    private boolean isSignInFromButton;

    /**
     * Created once in onCreate; every biometric call below relies on it being non-null.
     */
    private BiometricAuthHelper biometricAuthHelper = null;
    private boolean biometricShown = false;
    /**
     * Intent extra key read in onCreate; when the launching intent carries true, the automatic
     * biometric prompt is skipped.
     */
    public final static String BIOMETRIC_SHOWN = "BIOMETRIC_SHOWN";

    /**
     * Loaded in login(). It stays null when the account has no stored show, which makes
     * checkNeedShowUpdate return false.
     */
    private BasicShow mShow;

    /**
     * Set when login() or the offline alert finishes while the activity is in the background;
     * onResume then performs the pending navigation.
     */
    private boolean goHome;
    /**
     * True only for QR sign-in and false after validateUser; it is passed on to goHomePage.
     */
    private boolean isScanToLogin;
    /**
     * Guards executeLogin against a second request. It is cleared on connection, post-service and
     * service errors, but not on success.
     */
    private boolean isExecutingLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep free rotation.
        if (!ActivityHelper.isTablet(this))
            ActivityLoader.requestScreenOrientationPortrait(this);

        goHome = false;
        DialogConstantsManager.clearInstance();

        setContentView(R.layout.login_container);

        // The default is the current field value, so a missing extra leaves it false and the
        // prompt may open on its own.
        biometricShown = getIntent().getBooleanExtra(BIOMETRIC_SHOWN, biometricShown);
        if (biometricAuthHelper == null) {
            biometricAuthHelper = new BiometricAuthHelper(this);

            // el prompt biométrico solo se muestra si no se ha mostrado ya anteriormente
            if (!biometricShown && biometricAuthHelper.isBiometricAuthOn()) {
                showBiometricPrompt();
            }
        }
        biometricShown = true;
        // The button is hidden while biometric sign-in is off, so the manual prompt is only
        // reachable when it is on.
        biometricAuthButton.setVisibility(biometricAuthHelper.isBiometricAuthOn() ? View.VISIBLE : View.GONE);

        // Treated as offline if the caller passes false or the reachability check fails; a missing
        // extra counts as online.
        boolean isOnline = getIntent().getBooleanExtra("IS_ONLINE", true) && NetworkHelper.isReacheable();
        boolean existsSessionToken = getIntent().getBooleanExtra("EXISTS_SESSION_TOKEN", false);
        // Uses the cached login page message when one exists, otherwise fetches it. When neither a
        // cache nor a connection is available, the WebView stays empty.
        if (LoginPageResponse.getInstance() != null)
            loadLoginPageMsg();
        else if (NetworkHelper.isOnline())
            executeLoginPageRequest();
        // With a stored session and no network, alert 12 is shown and the button becomes an
        // offline sign-in. Closing that alert goes straight home through onDialogClosed.
        if (existsSessionToken && !isOnline) {
            AlertHelper.showAlert(this, this,
                    R.string.alert, getString(R.string.login_off_message), 12);
            signInButton.setText(getString(R.string.login_offline));
            signInButton.setEnabled(true);
        }

        // Prefills the last saved user name; the password field takes the username field's
        // typeface so both render alike.
        usernameEditText.setText(Global.getPreference(this, "USER_NAME"));
        passwordEditText.setTypeface(usernameEditText.getTypeface());
    }

    @OnClick(R.id.btnBiometric)
    public void showBiometricPrompt() {
        // On success the saved user is fetched through Global.getSavedUser, then the
        // GPS-then-login path starts with isSignInFromButton false.
        biometricAuthHelper.showBiometricPrompt(() -> {
                    Global.getSavedUser(this);
                    getGPSLocation(false);
                }
        );
    }

    private void loadLoginPageMsg() {
        // runOnUiThread keeps WebView access on the main thread whichever thread calls this,
        // including the loginPage callback.
        runOnUiThread(() -> {
            String loginPageMsg = LoginPageResponse.getInstance().getLoginPageMsg();
            if (loginPageMsg != null && !loginPageMsg.isEmpty()) {
                webView.setWebChromeClient(new WebChromeClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // The HTML is Base64-encoded because, with the base64 encoding, WebView does not
                // read characters such as '#' or '%' in the markup as URL syntax.
                String page = Base64.encodeToString(loginPageMsg.getBytes(StandardCharsets.UTF_8),
                        Base64.DEFAULT);
                webView.loadData(page, "text/html; charset=utf-8", "base64");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shared flag that login() and onDialogClosed read to choose between navigating now and
        // setting goHome.
        ActivityHelper.onBackGround = false;

        // Completes a navigation that was deferred while the activity was paused.
        if (goHome) {
            goHomePage(checkNeedShowUpdate(), isScanToLogin);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The progress bar is hidden whenever the screen leaves the foreground.
        setVisibleProgressBar(false, getString(R.string.loading));
        ActivityHelper.onBackGround = true;
    }

    @Override
    public void onDialogClosed(int idDialog, int dialogButton) {
        // Id 12 is the offline-session alert from onCreate and 13 is the login alert from
        // onPreLogin. Closing either with any button proceeds.
        if (idDialog == 12) {
            if (!ActivityHelper.onBackGround)
                goHomePage();
            else
                goHome = true;
        } else if (idDialog == 13) {
            login();
        }
        // Runs after every dialog, including the id 9 error alerts, so the sign-in button becomes
        // tappable again.
        signInButton.setClickable(true);
    }

    private void executeLoginPageRequest() {
        ApiManager.getInstanceService().loginPage(new LoginPageRequest())
                .enqueue(new AppCallback<LoginPageResponse>(this) {

                    @Override
                    public void onSuccess(Call<LoginPageResponse> call,
                                          Response<LoginPageResponse> response) {
                        // Caching the response globally lets later instances of this screen reuse
                        // it in onCreate without another request.
                        LoginPageResponse.setInstance(response.body());
                        loadLoginPageMsg();
                    }

                    @Override
                    public void onServiceError(Call<LoginPageResponse> call,
                                               Response<LoginPageResponse> response) {
                        super.onServiceError(call, response);

                        handleServiceError();
                    }
                });
    }

    private void onPreLogin(String loginAlert) {
        // Runs after a successful login response. The biometric-enable dialog comes first; its
        // callback either shows the server's login alert as id 13, whose closing calls login(), or
        // calls login() directly when there is no alert.
        biometricAuthHelper.showBiometricEnableDialog(isSignInFromButton, () -> {
            if (loginAlert != null && !loginAlert.isEmpty())
                AlertHelper.showAlert(this, this,
                        R.string.alert, loginAlert, 13);
            else
                login();
        });
    }

    private void executeLogin() {
        // Any call made while a request is pending is dropped, so repeated triggers do not send
        // duplicate requests.
        if (!isExecutingLogin) {
            isExecutingLogin = true;

            ApiManager.getInstanceService().login(new LoginRequest(this))
                    .enqueue(new AppCallback<LoginResponse>(this) {

                        @Override
                        public void onSuccess(Call<LoginResponse> call,
                                              Response<LoginResponse> response) {
                            LoginResponse body = response.body();
                            // Stored on the User singleton before onPreLogin because login() and
                            // checkNeedShowUpdate read it later.
                            User.getInstance().setLoginResponse(body, true);

                            String loginAlert = body.getLoginAlert();
                            onPreLogin(loginAlert);
                        }

                        @Override
                        public void onConnectionError(Call<LoginResponse> call, Throwable t) {
                            super.onConnectionError(call, t);

                            // Unlike the id 9 alerts below, this one is shown without this
                            // activity as listener.
                            AlertHelper.showAlert(LoginPageActivity.this, null,
                                    R.string.connection_error_title,
                                    getString(R.string.connection_error),
                                    -1);

                            enableSignInButton();
                            isExecutingLogin = false;
                        }

                        @Override
                        public void onPostServiceError(Call<LoginResponse> call,
                                                       Response<LoginResponse> response) {
                            super.onPostServiceError(call, response);

                            enableSignInButton();
                            isExecutingLogin = false;

                            // Uses the server's error message when a body came back, otherwise a
                            // generic text. Both are id 9, which onDialogClosed handles only by
                            // re-enabling the button.
                            if (response != null && response.body() != null) {
                                AlertHelper.showAlert(LoginPageActivity.this, LoginPageActivity.this,
                                        R.string.login_title_error,
                                        response.body().getErrorMessage(),
                                        9);
                            } else {
                                AlertHelper.showAlert(LoginPageActivity.this, LoginPageActivity.this,
                                        R.string.login_title_error,
                                        getString(R.string.service_error_generic),
                                        9);
                            }
                            // The password is cleared so the next attempt must retype it. The
                            // sleep-mode setting applied in getGPSLocation is also removed.
                            passwordEditText.setText("");
                            SettingsManager.getInstance(LoginPageActivity.this).removeApplicationSleepMode(LoginPageActivity.this);
                        }

                        @Override
                        public void onServiceError(Call<LoginResponse> call,
                                                   Response<LoginResponse> response) {
                            super.onServiceError(call, response);

                            handleServiceError();
                            isExecutingLogin = false;
                        }
                    });
        }
    }

    /**
     * Shared by the service-error paths of both requests: hides the progress bar and removes the
     * sleep mode set in getGPSLocation.
     */
    private void handleServiceError() {
        setVisibleProgressBar(false, getString(R.string.loading));
        SettingsManager.getInstance(this).removeApplicationSleepMode(this);
    }

    private void enableSignInButton() {
        setVisibleProgressBar(false, getString(R.string.loading));
        signInButton.setClickable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan with decodable badge content leads to scanToLogin. Posting it to
        // a Handler runs it after onActivityResult returns.
        if (resultCode == RESULT_OK) {
            BadgeKeyInfo bki = BadgeKeyCodeUtils.getStringContentFromScannedData(data);
            if (bki != null) {
                Handler handler = new Handler();
                handler.post(() -> scanToLogin(bki.content));
            }
        }
    }

    /**
     * True only when the server's show timestamp is non-empty, a show is loaded and the two
     * differ. For example, server "B" against stored "A" gives true, while an empty server value
     * or no show gives false.
     */
    private boolean checkNeedShowUpdate() {
        String lastShowUpdateTimestamp = User.getInstance().getLoginResponse().getShowInfoLastUpdateTimestamp();

        if (!lastShowUpdateTimestamp.isEmpty() && mShow != null &&
                !lastShowUpdateTimestamp.equals(mShow.getLastUpdateTimestamp()))
            return true;
        else
            return false;
    }

    /**
     * Guarda el usuario, carga el show actual y navega a la página de inicio
     */
    private void login() {
        // Called only after a successful login response, since it saves this User and
        // checkNeedShowUpdate reads its login response.
        final User user = User.getInstance();

        Global.saveUser(this, user);
        FirebaseCrashlytics.getInstance().setUserId(user.getLogin());

        // showID stays 0 when the account has no stored show or none loads, and that 0 is written
        // to the user.
        int showID = 0;
        if (DataAccess.getInstance().hasShow(User.getInstance().getAccountID(), User.isLiteVersion())) {
            ShowListManager mgr = new ShowListManager();
            mShow = mgr.loadCurrentShowFromDB(getApplicationContext());
            if (mShow != null) {
                showID = mShow.getAcctShowID();

                SettingsManager.getInstance(this).setCurrentShow(mShow);
            }
        }
        user.setAcctShowID(showID);

        // Navigates now when in the foreground; otherwise goHome makes onResume do it.
        if (!ActivityHelper.onBackGround) {
            goHomePage(checkNeedShowUpdate(), isScanToLogin);
            finish();
        } else
            goHome = true;
    }

    /**
     * Prepara el usuario con las credenciales introducidas
     */
    private void validateUser() {
        // Resetting the singleton keeps values from an earlier attempt, such as a scanned show or
        // hashed password, from carrying over.
        User.clearInstance();
        User user = User.getInstance();

        final String name = usernameEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString().trim();
        // The trimmed password is stored as an MD5 hash, while User keeps the trimmed plain text.
        final String passwordMD5 = Util.md5(password);

        user.setLogin(name);
        user.setPassword(password);

        Global.saveEncryptPassword(this, name, passwordMD5);

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);

        isScanToLogin = false;
    }

    /**
     * Donde se inicia el proceso de logeo automático a partir de la información que se guarda
     * en el QR
     *
     * @param login Información del usuario a loguear
     */
    private void scanToLogin(String login) {
        // Expects a JSON object. Missing keys become "" or 0 through optString and optInt, so only
        // malformed JSON reaches the catch.
        setVisibleProgressBar(true, getString(R.string.loading));

        User.clearInstance();
        User user = User.getInstance();

        try {
            JSONObject loginJSON = new JSONObject(login);
            final String name = loginJSON.optString("LoginID");
            final String password = loginJSON.optString("HashedPassword");

            user.setLogin(name);
            user.setHashedPassword(password);
            user.setScannedShowID(loginJSON.optInt("ShowID"));
            user.setRentalUnitID(loginJSON.optInt("RentalUnitID"));

            // The scanned value is stored as given, whereas validateUser hashes the typed password
            // first.
            Global.saveEncryptPassword(this, name, password);

            isScanToLogin = true;
            isSignInFromButton = false;

            // The GPS step is skipped, so latitude and longitude are not set on User for scan
            // sign-in.
            executeLogin();
        } catch (JSONException e) {
            e.printStackTrace();

            setVisibleProgressBar(false, "");
            AlertHelper.showAlert(LoginPageActivity.this, getString(R.string.scan_login_bad_code));
        }
    }

    /**
     * Kept as a field so onRequestPermissionsResult can restart the request once the location
     * permission is granted.
     */
    private LocationHelper mLocationHelper;

    // Iniciar el proceso de obtención del GPS
    private void getGPSLocation(boolean isSignInFromButton) {
        this.isSignInFromButton = isSignInFromButton;
        // The setting stays in effect until an error path calls removeApplicationSleepMode.
        SettingsManager.getInstance(this).updateApplicationSleepMode(99, this);
        setVisibleProgressBar(true, getString(R.string.loading));
        mLocationHelper = new LocationHelper(this, this);
        mLocationHelper.initRequest();
    }

    @Override
    public void onLocationChanged(Location location) {
        User user = User.getInstance();
        // Coordinates are put on User before executeLogin sends the request.
        user.setLatitude(location.getLatitude());
        user.setLongitude(location.getLongitude());

        executeLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial only shows a toast; in both cases the progress bar is shown again afterwards.
        if (werePermissionsGranted(grantResults)) {
            if (requestCode == Permission.LOCATION.requestCode) {
                mLocationHelper.initRequest();
            }
        } else {
            Toast.makeText(LoginPageActivity.this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
        }

        setVisibleProgressBar(true, getString(R.string.loading));
    }

    /**
     * Comprueba si alguno de los campos de credenciales está vacío.
     *
     * @return true si el usuario o la contraseña están vacíos
     */
    public boolean areFieldsEmpty() {
        // Checks raw length, so a field holding only spaces counts as filled even though
        // validateUser trims it.
        return usernameEditText.length() == 0 || passwordEditText.length() == 0;
    }

    /**
     * Hace la validación de los campos vacíos para llamar al logueo
     *
     * @return Retorna si ha validado los campos
     */
    public boolean validateIfFieldsAreNotEmpty() {
        // Starts sign-in only when both fields have text, and reports whether it did.
        if (areFieldsEmpty())
            return false;
        else
            onSignInClick();

        return true;
    }

    @OnEditorAction(R.id.txtPassword)
    public boolean onEditorAction(KeyEvent key) {
        // With a key event, Shift+Enter is not consumed; without one, the fields are validated
        // directly. Returning true marks the action as handled.
        if (key != null)
            return !key.isShiftPressed() && validateIfFieldsAreNotEmpty();
        else
            return validateIfFieldsAreNotEmpty();
    }

    @OnClick(R.id.btnLogin)
    public void onSignInClick() {
        // The button stays unclickable until a dialog closes or enableSignInButton runs, which
        // blocks repeat taps.
        signInButton.setClickable(false);
        validateUser();
        getGPSLocation(true);
    }

    @OnClick(R.id.btnScanLogin)
    public void onScanLoginClick() {
        ActivityLoader.startScannerQRActivity(this);
    }

    @OnTextChanged({R.id.txtLogin, R.id.txtPassword})
    public void onTextChanged() {
        // Enabled only while both fields hold text; the binding class calls this on every change
        // to either field.
        signInButton.setEnabled(!areFieldsEmpty());
    }

}
