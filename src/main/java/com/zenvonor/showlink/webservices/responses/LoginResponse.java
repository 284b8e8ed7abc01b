/*
 * Maps the login reply: account, person and session ids, help page HTML, the shows offered for
 * selection and a set of optional device settings. Boxed Boolean and Integer settings stay null
 * when the reply omits them, so callers can tell "not sent" apart from false or zero. Primitive
 * fields default to false or 0 instead. Setters let code overwrite the ids, the token and the help
 * pages after parsing. Both selected-show helpers go through getShowsToSet, which replaces a
 * missing list with an empty one.
 */
package com.zenvonor.showlink.webservices.responses;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.utils.Global;

import java.util.ArrayList;

public class LoginResponse extends BaseResponse {

    /**
     * Names an optional wrapper object rather than a field here; LoginResponseDeserializer unwraps
     * it when present.
     */
    public static final transient String LOGIN_RESPONSE = "LoginResponse";
    public static final transient String LOGIN_ALERT = "LoginAlert";
    public static final transient String ACCOUNT_ID = "AcctID";
    public static final transient String FAIL_MESSAGE = "FailMsg";

    @SerializedName(LOGIN_ALERT) private String mLoginAlert;
    public String getLoginAlert() { return mLoginAlert; }

    @SerializedName(FAIL_MESSAGE) private String mFailMessage;

    public static final transient String PERSON_ID = "PersonID";
    @SerializedName(PERSON_ID) private int mPersonID;
    public int getPersonID() { return mPersonID; }

    public static final transient String ACCT_SHOW_ID_TO_SET = "AcctShowID";
    @SerializedName(ACCT_SHOW_ID_TO_SET) private int mAcctShowID;

    public static final transient String SHOW_SELECTION_LIST_TO_SET = "ShowSelectionList";
    @SerializedName(SHOW_SELECTION_LIST_TO_SET) private ArrayList<BasicShow> mShowsToSet;

    public static final transient String LITE_VERSION = "LiteVersion";
    /**
     * Primitive boolean, so a missing "LiteVersion" key reads as false.
     */
    @SerializedName(LITE_VERSION) private boolean mIsLiteVersion;
    public boolean isLiteVersion() {
        return mIsLiteVersion;
    }

    public int getAccountID() { return mAccountID; }
    public void setAccountID(int accountID) { mAccountID = accountID; }
    @SerializedName(ACCOUNT_ID) private int mAccountID;

    /**
     * When Global.Debug is set, the parsed token is ignored and Global.GAP_TOKEN is returned, so
     * setSessionToken has no visible effect in that mode.
     */
    public String getSessionToken() {
        if (Global.Debug) {
            return Global.GAP_TOKEN;
        }
        return mSessionToken;
    }
    public void setSessionToken(String sessionToken) { mSessionToken = sessionToken; }
    /**
     * The JSON key is written inline here rather than through a constant like the other fields.
     */
    @SerializedName("SessionToken") private String mSessionToken;

    public static final transient String HELP_PAGE_HTML = "HelpPageHTML";
    @SerializedName(HELP_PAGE_HTML) private String mHelpPageHtml;
    public String getHelpPageHtml() {
        return mHelpPageHtml;
    }
    public void setHelpPageHtml(String helpPageHtml) {
        mHelpPageHtml = helpPageHtml;
    }

    public static final transient String SCANNER_CODES_PAGE_HTML = "HelpPage2HTML";
    @SerializedName(SCANNER_CODES_PAGE_HTML) private String mScannerCodesPageHtml;
    public String getScannerCodesPageHtml() {
        return mScannerCodesPageHtml;
    }
    public void setScannerCodesPageHtml(String scannerCodesPageHtml) {
        mScannerCodesPageHtml = scannerCodesPageHtml;
    }

    /**
     * Uses the same "ShowInfoLastUpdateTimestamp" key as LeadDownloadResponse and is likewise kept
     * as a raw string.
     */
    public static final transient String SHOW_INFO_LAST_UPDATED_TIME_STAMP = "ShowInfoLastUpdateTimestamp";
    @SerializedName(SHOW_INFO_LAST_UPDATED_TIME_STAMP) private String mShowInfoLastUpdateTimestamp;
    public String getShowInfoLastUpdateTimestamp() {
        return mShowInfoLastUpdateTimestamp;
    }

    public static final transient String LOGIN_COMPANY = "Company";
    @SerializedName(LOGIN_COMPANY) private String mCompany;

    /**
     * Returns the reply's "AcctShowID" value (0 if absent), which is separate from the id that
     * getAcctShowIDtoSet derives from the show list.
     */
    public int getAcctShowID() {
        return mAcctShowID;
    }

    public void setAcctShowID(int acctShowID) { mAcctShowID = acctShowID; }

    /**
     * Returns the only show when exactly one is offered; with zero shows, or two or more, it
     * returns null, so null means no single show can be picked.
     */
    public BasicShow getAcctShowtoSet() {
        return getShowsToSet().size() == 1 ? getShowsToSet().get(0) : null;
    }

    /**
     * On first access with no list in the reply, creates and stores an empty list, so callers
     * never get null; the returned list is the field itself.
     */
    public ArrayList<BasicShow> getShowsToSet() {

        if (mShowsToSet == null) {
            mShowsToSet = new ArrayList<>();
        }

        return mShowsToSet;
    }

    /**
     * Works like getAcctShowtoSet but yields that show's own AcctShowID; for example, a list of
     * two shows gives -1, as does an empty list.
     */
    public int getAcctShowIDtoSet() {
        return getShowsToSet().size() == 1 ? getShowsToSet().get(0).getAcctShowID() : -1;
    }

    public static final transient String LOCK_APP = "LockApp";
    @SerializedName(LOCK_APP)
    private Boolean mLockApp;

    /**
     * Returns null when "LockApp" is absent, and unboxing that null straight into a boolean would
     * throw.
     */
    public Boolean getLockApp() {
        return mLockApp;
    }

    public String getSetDefaultSalesperson() {
        return mSetDefaultSalesperson;
    }

    public static final transient String SET_DEFAULT_SALESPERSON = "SetDefaultSalesperson";
    @SerializedName(SET_DEFAULT_SALESPERSON) private String mSetDefaultSalesperson;

    public Boolean getSetDefaultFollowup() {
        return mSetDefaultFollowUp;
    }

    public static final transient String SET_DEFAULT_FOLLOWUP = "SetDefaultFollowup";
    @SerializedName(SET_DEFAULT_FOLLOWUP) private Boolean mSetDefaultFollowUp;

    /**
     * This Integer, like SetVolume, is null when not sent rather than 0.
     */
    public Integer getSetSleepWhenInactive() {
        return mSetSleepWhenInactive;
    }

    public static final transient String SET_SLEEP_WHEN_INACTIVE = "SetSleepWhenInactive";
    @SerializedName(SET_SLEEP_WHEN_INACTIVE) private Integer mSetSleepWhenInactive;

    public Boolean getSetPreventDeviceSleep() {
        return mSetPreventDeviceSleep;
    }

    public static final transient String SET_PREVENT_DEVICE_SLEEP = "SetPreventDeviceSleep";
    @SerializedName(SET_PREVENT_DEVICE_SLEEP) private Boolean mSetPreventDeviceSleep;

    public Boolean getSetDimWhenInactive() {
        return mSetDimWhenInactive;
    }

    public static final transient String SET_DIM_WHEN_INACTIVE = "SetDimWhenInactive";
    @SerializedName(SET_DIM_WHEN_INACTIVE) private Boolean mSetDimWhenInactive;

    public Integer getSetVolume() {
        return mSetVolume;
    }

    public static final transient String SET_VOLUME = "SetVolume";
    @SerializedName(SET_VOLUME) private Integer mSetVolume;

    public Boolean getSetRotateToScan() {
        return mSetRotateToScan;
    }
    public static final transient String SET_ROTATE_TO_SCAN = "SetRotateToScan";
    @SerializedName(SET_ROTATE_TO_SCAN)
    private Boolean mSetRotateToScan;
}
