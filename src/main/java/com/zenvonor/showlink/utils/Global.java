/*
 * Holds app-wide constants (intent actions, extras, request codes, preference keys) and static
 * helpers built around one private SharedPreferences file named by SESSION_TOKEN. Every save and
 * read helper opens that same file, so all keys share one namespace. It holds the Base64-encoded
 * session token, the user details that saveUser writes and getSavedUser reads back, the badge
 * counter, a current show per account, and a salted PBKDF2 password hash per login. The typed
 * getters fall back to a default on any exception, and every writer commits synchronously. The
 * remaining helpers report device, package, foreground and scanner state, plus the DeviceType and
 * OverlayType code enums.
 */
package com.zenvonor.showlink.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;
import com.zenvonor.showlink.webservices.responses.LoginResponse;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class Global {
    public static final String KEY_LEADS_FILTER = "leads_sort";
    public static final String FILTER_ACTION = "FILTER_ACTION";

    /**
     * Returned by getDefaultSleepTimeout, which picks one through ActivityHelper.isTablet.
     */
    public static final int DEFAULT_APPLICATION_PHONES_TIMEOUT = 10;
    public static final int DEFAULT_APPLICATION_TABLETS_TIMEOUT = 15;

    /**
     * Names the single preferences file used by every helper here. The encoded token is also
     * stored inside that file under the same string as its key.
     */
    private static final String SESSION_TOKEN = "SESSIONTOKEN";
    /**
     * Used only as a prefix: getUserShowID and saveUserShowID append the account id, so account 42
     * reads and writes "CurrentShowIdKey42".
     */
    public static final String CURRENT_SHOW_ID = "CurrentShowIdKey";

    /**
     * The number of this activity can be leverage to identify what action need to be taken as a response.
     */

    public static final int CAMERA_SCAN_RESULT = 1;

    public static final int ACTIVITY_LEAD_LIST = 100;

    public static final int ACTIVITY_ITEM_LIST = 103;

    /**
     * Request codes tell activity results apart only by value, so each one must stay distinct from
     * the others.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 400;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    public static final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 300;
    public static final int BIZCARD_SCANNER = 102;
    public static final int BIZCARD_SCANNER_FOR_BADGE_SETUP = 105;

    public static final String ACTION_PROCESS_SCANNER_RESULTS = "scannerResults";
    public static final String ACTION_PROCESS_SCANNER_RESULTS_FRONT_CAMERA = "scannerResultsFrontCamera";
    public static final String ACTION_PROCESS_MANUAL_LEAD = "manualLead";
    public static final String ACTION_PROCESS_BIZCARD_RESULTS = "bizcardResults";
    public static final String ACTION_PROCESS_BIZCARD_RESULTS_FOR_BADGE_SETUP = "bizcardResultsForBadgeSetup";
    public static final String ACTION_SET_ORIENTATION_MODE = "ACTION_SET_ORIENTATION_MODE";

    public static final String ACTITITY_ID = "ACTIVITY_ID";
    public static final String AUTO_STARTED = "closeOnRotate";
    public static final String FIRST_RUN = "FIRST_RUN";
    public static final String HELP_PAGE = "HELP_PAGE";
    public static final String NEED_UPDATED = "NEED_UPDATED";
    public static final String IS_BIZCARD = "IS_BIZCARD";
    public static final String USER_ID = "USER_ID";
    public static final String RENTAL_UNIT_ID = "RENTAL_UNIT_ID";
    public static final String ACCT_SHOW_ID = "ACCTSHOWID";
    public static final String USER_NAME = "USER_NAME";
    public static final String OVERLAY_TYPE = "OVERLAY_TYPE";

    public static final String ACTION_REFRESH_LEAD_INFO = "ACTION_REFRESH_LEAD_INFO";
    public static final String ACTION_UPDATE_LEAD_LIST = "leadList";
    public static final String ACTION_UPDATE_MANUAL_BADGE_KEY = "manualBadgeKey";
    public static final String ACTION_UPDATE_SHOW = "updateShow";
    public static final String ACTION_UPDATE_INFO = "ACTION_UPDATE_INFO";
    public static final String ACTION_UPDATE_COUNTER = "ACTION_UPDATE_COUNTER";
    public static final String ACTION_UPDATE_LEADS_COUNTER = "ACTION_UPDATE_LEADS_COUNTER";
    public static final String ACTION_REFRESH_SHOW = "ACTION_REFRESH_SHOW";
    public static final String ACTION_SYNC_DONE = "ACTION_SYNC_DONE";
    public static final String ACTION_UPDATE_SYNC_ICON = "ACTION_UPDATE_SYNC_ICON";

    public static final String USE_FRONT_CAMERA = "USE_FRONT_CAMERA";
    public static final String ALLOW_MANUAL_LEAD = "allowManualLead";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String BIZCARD_INFO = "BIZCARD_INFO";
    public static final String SHOW_EMAIL_MSG = "SHOW_EMAIL_MSG";
    public static final String SELECTED_ITEMS = "SELECTED_ITEMS";
    public static final String SELECTED_LEAD = "SELECTED_LEAD";

    public static final String INTENT_SHOW_ID = "SHOW_ID";
    public static final String INTENT_SHOW_NAME = "SHOW_NAME";
    public static final String INTENT_SIGN_OUT = "singOut";

    public static final String SCREEN_ROTATION = "screenRotation";
    public static final String BADGE_COUNTER = "badgeCounter";
    public static final String BIZCARD = "BIZCARD";
    public static final String SYNC_ICON_VISIBLE = "SYNC_ICON_VISIBLE";
    public static final String SCAN_TYPE = "SCAN_TYPE";
    public static final String SCANNER_CODES_PAGE = "SCANNER_CODES_PAGE";

    public static final String INTENT_TYPE_TEXT = "text/plain";
    public static final String CUSTOM_MULTIPLE_ITEMS_SEPARATOR = ", ";
    public static final String HAS_CONNECTION = "HAS_CONNECTION";
    public static final String IS_ONLINE = "IS_ONLINE";

    /**
     * Set by saveUser and checked by isLogged together with the stored token.
     */
    public static final String IS_LOGGED = "IS_LOGGED";
    public static final String IS_BADGE_SETUP = "IS_BADGE_SETUP";
    public static final String USE_BIOMETRIC = "USE_BIOMETRIC";
    public static final String SCAN_TO_LOGIN = "SCAN_TO_LOGIN";

    /**
     * First value handed out by getBadgeSequence.
     */
    public static final int INITIAL_BADGE_COUNTER = 1000;

    public static final int SERVICE_ERROR_INVALID_API_VERSION = 101;
    public static final int SERVICE_ERROR_EXPIRED_TOKEN = 121;
    public static final int SERVICE_ERROR_CAN_NOT_LOAD_ACCOUNT = 122;
    public static final int SERVICE_ERROR_CREDENCIAL_CHANGED = 124;

    /**
     * The same first-character markers that DecoderHelper reads to choose the badge key header
     * layout.
     */
    public static final char BADGE_KEY_V1 = '1';
    public static final char BADGE_KEY_V2 = '2';
    public static final String BADGE_KEY_BIZCARD_ONLY_MODE = "2H";
    public static final char A = 'A';
    public static final char B = 'B';
    public static final char C = 'C';
    public static final char D = 'D';
    public static final char E = 'E';
    public static final char F = 'F';
    public static final char G = 'G';
    public static final char H = 'H';


    public static final String EXISTS_SESSION_TOKEN = "EXISTS_SESSION_TOKEN";

    public static final String UI_TIMESTAMP = "UI_TIMESTAMP";

    /**
     * Static, so it lives as long as the process: it survives activity recreation but not process
     * death.
     */
    public static Bundle helpPageSavedState;

    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static String GAP_TOKEN = "YOUR_GAP_TOKEN";

    /* For debugging */
    public static boolean Debug = false;

    /**
     * Returns the integer versionCode as text, falling back to "1" when the package cannot be
     * looked up.
     */
    public static String getAppVersion(Context context) {
        String version = "1";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            version = "1";
        }
        return version;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID; nothing is cached, so each call queries the content
     * resolver.
     */
    public static String getDeviceID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion() {
        return String.valueOf(android.os.Build.VERSION.RELEASE);
    }

    /**
     * Joins the device codename and model with one space.
     */
    public static String getDeviceType() {
        return android.os.Build.DEVICE + " " + android.os.Build.MODEL;
    }

    public static void cleanSessionToken(Context context) {
        // Stores an empty token instead of removing the key, so getSessionToken decodes to an
        // empty string and existSessionToken reports false.
        saveSessionToken(context, "");
    }

    public static boolean existSessionToken(Context context) {
        String token = getSessionToken(context);
        if (token.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isLogged(Context context){
        // Needs both the IS_LOGGED flag and a non-empty token; clearing either one makes this
        // false.
        return getPreferenceBool(context, Global.IS_LOGGED) && existSessionToken(context);
    }

    /**
     * All four overloads write synchronously with commit and ignore its boolean result, so each
     * call blocks on disk I/O.
     */
    public static void savePreference(Context context, String Key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Global.SESSION_TOKEN, Context.MODE_PRIVATE).edit();
        editor.putString(Key, value);
        editor.commit();
    }

    public static void savePreference(Context context, String Key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Global.SESSION_TOKEN, Context.MODE_PRIVATE).edit();
        editor.putBoolean(Key, value);
        editor.commit();
    }

    public static void savePreference(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Global.SESSION_TOKEN, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void savePreference(Context context, String Key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Global.SESSION_TOKEN, Context.MODE_PRIVATE).edit();
        editor.putLong(Key, value);
        editor.commit();
    }

    /**
     * Each character is drawn uniformly from the 62-symbol alphabet with SecureRandom; the bound
     * 62 must track the alphabet's length. Length 0 gives an empty string, and a negative length
     * throws NegativeArraySizeException.
     */
    public static String randString(int length) {
        final String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random rnd = new SecureRandom();
        char[] cad = new char[length];
        for (int i = 0; i < length; i++) {
            cad[i] = AB.charAt(rnd.nextInt(62));
        }
        return new String(cad);
    }

    /**
     * Stores a fresh 16-character salt and the Base64 of its hash under keys "|/salt/|" and
     * "|/hashed_pass/|" followed by the login. A single commit writes both together. Any exception
     * is swallowed, and then nothing is written.
     */
    public static void saveEncryptPassword(Context context, String login, String password) {
        try {
            String salt = Global.randString(16);
            String hashPass = Base64.encodeToString(hashPassword(password, salt), Base64.DEFAULT);

            SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE).edit();
            editor.putString("|/salt/|" + login, salt);
            editor.putString("|/hashed_pass/|" + login, hashPass);
            editor.commit();
        } catch (Exception ignore) {}
    }

    public static boolean compareEncryptPassword(Context context, String login, String rawPassword) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE);
            String salt = sharedPreferences.getString("|/salt/|" + login, "");
            String hashPass = sharedPreferences.getString("|/hashed_pass/|" + login, "");
            byte[] data = Base64.decode(hashPass, Base64.DEFAULT);
            String text = new String(data);

            // A stored value that decodes to the plain password followed by its salt is accepted.
            // It is then rewritten as a PBKDF2 hash, so later checks take the hash path below. A login
            // with nothing stored matches no password.
            if (!hashPass.isEmpty() && text.equals(rawPassword + salt)) {
                saveEncryptPassword(context, login, rawPassword);
                return true;
            }
            // Main path: hashes the candidate with the stored salt and compares the bytes against
            // the decoded stored hash. Any exception, such as malformed Base64, returns false
            // through the catch.
            return MessageDigest.isEqual(data, hashPassword(rawPassword, salt));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit (32-byte) output. Changing any of
     * these, or how the salt is turned into bytes, makes every stored hash stop matching.
     */
    private static byte[] hashPassword(String password, String salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } finally {
            // Runs in finally, so the spec's copy of the password is wiped even when key
            // generation throws.
            spec.clearPassword();
        }
    }

    /**
     * Only checks that a hash is stored for this login, not that it would match any password.
     */
    public static boolean hasEncryptPassword(Context context, String login) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE);
            String hashPass = sharedPreferences.getString("|/hashed_pass/|" + login, "");
            if (hashPass == null || hashPass.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ignore) {
            return false;
        }
    }


    public static String getPreference(Context context, String Key) {
        return getPreference(context, Key, "");
    }

    /**
     * Each typed getter reopens the shared file. It returns its default when the key is missing or
     * reading throws, for example a ClassCastException when the key holds another type.
     */
    public static String getPreference(Context context, String Key, String defaultValue) {
        String value = defaultValue;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE);
            value = sharedPreferences.getString(Key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean getPreferenceBool(Context context, String Key) {
        return getPreferenceBool(context, Key, false);
    }

    public static boolean getPreferenceBool(Context context, String Key, boolean defaultValue) {
        boolean value = false;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE);
            value = sharedPreferences.getBoolean(Key, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public static int getPreferenceInt(Context context, String Key) {
        // The short forms default to -1 here and in getPreferenceLong, to false for booleans and
        // to "" for strings. So a stored -1 cannot be told apart from a missing key.
        return getPreferenceInt(context, Key, -1);
    }

    public static int getPreferenceInt(Context context, String Key, int defaultValue) {
        int value = -1;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE);
            value = sharedPreferences.getInt(Key, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public static long getPreferenceLong(Context context, String Key) {
        return getPreferenceLong(context, Key, -1);
    }

    public static long getPreferenceLong(Context context, String Key, long defaultValue) {
        long value = -1;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE);
            value = sharedPreferences.getLong(Key, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public static void saveUser(Context context, User user){
        // user.getLoginResponse() must be non-null because its pages are read. Each value goes
        // through its own commit, and FIRST_RUN and IS_LOGGED are set to true last.
        LoginResponse loginResponse = user.getLoginResponse();
        Global.saveSessionToken(context,
            user.getSessionToken());
        Global.savePreference(context, Global.USER_NAME, user.getLogin());
        Global.savePreference(context, Global.USER_ID, user.getAccountID());
        Global.savePreference(context, Global.HELP_PAGE, loginResponse.getHelpPageHtml());
        Global.savePreference(context, Global.SCANNER_CODES_PAGE, loginResponse.getScannerCodesPageHtml());
        Global.savePreference(context, Global.RENTAL_UNIT_ID, User.getRentalUnitID());
        Global.savePreference(context, Global.FIRST_RUN,true);
        Global.savePreference(context, Global.IS_LOGGED, true);
    }

    public static User getSavedUser(Context context){
        // Fills the object returned by User.getInstance() in place and returns it, so callers
        // share that object. FIRST_RUN and IS_LOGGED are not read back, and the account id comes
        // from getUserId, which is -1 when it was never saved.
        User user = User.getInstance();

        user.setLogin(getPreference(context, Global.USER_NAME));
        user.setRentalUnitID(getPreferenceInt(context, Global.RENTAL_UNIT_ID));

        LoginResponse loginResponse = user.getLoginResponse();
        loginResponse.setSessionToken(getSessionToken(context));
        loginResponse.setAccountID(getUserId(context));
        loginResponse.setHelpPageHtml(getPreference(context, Global.HELP_PAGE));
        loginResponse.setScannerCodesPageHtml(getPreference(context, Global.SCANNER_CODES_PAGE));

        return user;
    }

    //region Token
    public static void saveSessionToken(Context context, String token) {
        try {
            // Encodes the token's bytes in the platform default charset under the literal key
            // "SESSIONTOKEN"; getSessionToken reverses both steps. Failures are swallowed and the
            // old value stays.
            String encodedToken = Base64.encodeToString(token.getBytes(), Base64.DEFAULT);

            SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE).edit();
            editor.putString("SESSIONTOKEN", encodedToken);
            editor.commit();
        } catch (Exception ignore) {}
    }

    public static int getUserId(Context context) {
        return getPreferenceInt(context, USER_ID);
    }

    /**
     * Returns "" when nothing is stored or decoding throws.
     */
    public static String getSessionToken(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SESSION_TOKEN, Context.MODE_PRIVATE);
            String encodedToken = sharedPreferences.getString("SESSIONTOKEN", "");
            byte[] data = Base64.decode(encodedToken, Base64.DEFAULT);
            return new String(data);
        } catch (Exception e) {
            return "";
        }
    }

    //region Badge Counter
    public static String getBadgeSequence(Context context){
        // A missing or 0 counter starts at INITIAL_BADGE_COUNTER; otherwise the stored value is
        // incremented. The new value is saved before returning, so successive calls give "L1000",
        // "L1001", "L1002".
        int counter = getPreferenceInt(context, Global.BADGE_COUNTER, 0);

        if(counter == 0){
            counter = INITIAL_BADGE_COUNTER;  //We start by 1000
        }
        else {
            counter ++;
        }

        savePreference(context, Global.BADGE_COUNTER, counter);

         return "L" + counter;
    }
    //endregion

    public static String getScannerName() {
        // Process-wide value set by setScannerName; it stays empty until then.
        return mScannerName;
    }

    public static void setScannerName(String scannerName) {
        Global.mScannerName = scannerName;
    }

    /**
     * Codes must stay unique, because the lookup map keeps only the last constant put for a code.
     * get returns null for a code with no constant. DecoderHelper stores getCode() on each Lead.
     */
    public enum DeviceType {
        SOCKET_MOBILE_7XI(0),
        KEYBOARD_MODE(1),
        CAMERA(2);

        private int code;
        private static final Map<Integer, DeviceType> lookup = new HashMap<Integer, DeviceType>();

        static {
            for (DeviceType d : EnumSet.allOf(DeviceType.class))
                lookup.put(d.getCode(), d);
        }

        DeviceType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static DeviceType get(int code) {
            return lookup.get(code);
        }
    }

    public static boolean isScannerConnected() {
        // Delegates to the ScannerSettingsApplication instance.
        return ScannerSettingsApplication.getInstance().isDeviceConnected();
    }

    /**
     * Unlike DeviceType, this enum has no code-to-constant lookup; callers only read getCode().
     */
    public enum OverlayType {
        OVERLAY_TYPE_DEFAULT(0),
        OVERLAY_TYPE_QR(1),
        OVERLAY_TYPE_CAMERA(2);

        private int code;

        OverlayType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    public static int getDefaultSleepTimeout(Context context) {
        if (ActivityHelper.isTablet(context)) {
            return DEFAULT_APPLICATION_TABLETS_TIMEOUT;
        } else {
            return DEFAULT_APPLICATION_PHONES_TIMEOUT;

        }
    }

    /**
     * Backing field for getScannerName and setScannerName, shared by every caller in the process.
     */
    private static String mScannerName = "";

    public static int getUserShowID(Context context) {
        // The key is CURRENT_SHOW_ID plus the current account id, so each account keeps its own
        // show; returns -1 when this account has none saved.
        return getPreferenceInt(context, CURRENT_SHOW_ID + User.getInstance().getAccountID(), -1);
    }

    public static void saveUserShowID(Context context, int showID) {
        savePreference(context, CURRENT_SHOW_ID + User.getInstance().getAccountID(), showID);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // getRunningAppProcesses may return null, which is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a foreground process whose name equals the package name counts, so a secondary
            // process with a suffixed name never matches.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
