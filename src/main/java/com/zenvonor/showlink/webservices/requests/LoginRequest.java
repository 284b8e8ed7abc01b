/*
 * Builds the Login request. The push token is supplied by SavePushTokenRequest and the session
 * token by SessionTokenRequest. Device fields come from android.os.Build and from Global, while
 * show, location and credential fields are read from the User singleton. Field initializers run
 * after the superclass constructors return, and the constructor body then fills the fields that
 * depend on the logged-in user. Fields that stay null are left out of the JSON under Gson's
 * default settings.
 */
package com.zenvonor.showlink.webservices.requests;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.utils.Global;

public class LoginRequest extends SavePushTokenRequest {
    public static final transient String REQUEST_NAME = "Login";
    public static final transient String APP_VERSION = "AppVersion";
    public static final transient String DEVICE_ID = "DeviceID";
    public static final transient String DEVICE_TYPE = "DeviceType";
    public static final transient String DEVICE_OS = "DeviceOS";
    public static final transient String DEVICE_OS_VERSION = "DeviceOSVer";
    public static final transient String APP_TOKEN = "AppToken";
    public static final transient String GPS_LAT = "GPSLat";
    public static final transient String GPS_LONG = "GPSLong";
    public static final transient String HASHED_PASSWORD = "HashedPassword";
    public static final transient String RENTAL_UNIT_ID = "RentalUnitID";
    public static final transient String LOGIN_ID = "LoginID";
    public static final transient String PASSWORD = "Password";

    /**
     * These defaults are fixed at construction: the app version and OS name are literals, and the
     * device strings come from the running device.
     */
    @SerializedName(APP_VERSION)
    private String mAppVersion = "7.0.500";
    @SerializedName(DEVICE_TYPE)
    private String mDeviceType = Build.DEVICE + " " + Build.MODEL;
    @SerializedName(DEVICE_OS)
    private String mDeviceOS = "Android";
    @SerializedName(DEVICE_OS_VERSION)
    private String mDeviceOSVer = Build.VERSION.RELEASE;
    @SerializedName(DEVICE_ID)
    private String mDeviceID;
    @SerializedName(APP_TOKEN)
    private String mAppToken = "YOUR_APP_TOKEN";

    @SerializedName("AcctShowID")
    private int mAcctShowID;
    @SerializedName(GPS_LAT)
    private double mLatitude;
    @SerializedName(GPS_LONG)
    private double mLongitude;
    @SerializedName("ShowID")
    private Integer mShowID;
    /**
     * Integer rather than int, so it can stay null when no rental unit is set.
     */
    @SerializedName(RENTAL_UNIT_ID)
    private Integer mRentalUnitID;

    @SerializedName(LOGIN_ID)
    private String mLogin;
    @SerializedName(HASHED_PASSWORD)
    private String mHashedPassword;
    @SerializedName(PASSWORD)
    private String mPassword;

    /**
     * Reads the user state at the moment the request is built, so any later change to User does
     * not reach this request.
     */
    public LoginRequest(Context context) {
        super(REQUEST_NAME);
        mDeviceID = Global.getDeviceID(context);
        User user = User.getInstance();
        mAcctShowID = user.getAcctShowID();
        mLatitude = user.getLatitude();
        mLongitude = user.getLongitude();
        mShowID = user.getScannedShowID();
        // Only a value of zero or above is sent. For example, a rental unit id of -1 leaves
        // mRentalUnitID null.
        if (User.getRentalUnitID() >= 0) {
            mRentalUnitID = User.getRentalUnitID();
        }

        // Credentials are attached only when no session token exists yet. When a token is present,
        // LoginID and both password fields stay null.
        if (user.getSessionToken() == null) {
            mLogin = user.getLogin();
            // A scanned show id chooses which credential is sent. With a scanned show id of 42 the
            // hashed password is sent and Password stays null; with null the plain password is
            // sent and HashedPassword stays null.
            if (user.getScannedShowID() != null) {
                mHashedPassword = user.getHashedPassword();
            } else {
                mPassword = user.getPassword();
            }
        }
    }
}
