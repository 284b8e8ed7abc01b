/*
 * Gathers a badge setup form: a show id, contact details, a preferred contact method, free text,
 * raw badge data and a badge image, all as JSON fields. The session token and request name are
 * added by the superclass chain. The static key constants are static, so Gson leaves them out of
 * the JSON, and they serve only as the names in the SerializedName annotations below. Every field
 * is final and set once in the constructor.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;

public class BadgeSetupFormRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "BadgeSetupForm";
    /**
     * Each key here is also the SerializedName of a field below, so renaming one of these strings
     * changes the JSON key that field is sent under.
     */
    public static final transient String ACCT_SHOW_ID = "AcctShowID";
    public static final transient String CONTACT_NAME = "ContactName";
    public static final transient String CELL = "Cell";
    public static final transient String EMAIL = "Email";
    public static final transient String BEST_CONTACT_METHOD = "BestContactMethod";
    public static final transient String ADDITIONAL_INFO = "AdditionalInfo";
    public static final transient String RAW_BADGE_DATA_1 = "RawBadgeData1";
    public static final transient String BADGE_IMAGE = "BadgeImage";
    @SerializedName(ACCT_SHOW_ID)
    private final int acctShowId;
    @SerializedName(CONTACT_NAME)
    private final String contactName;
    @SerializedName(CELL)
    private final String cell;
    @SerializedName(EMAIL)
    private final String email;
    @SerializedName(BEST_CONTACT_METHOD)
    private final int bestContactMethod;
    @SerializedName(ADDITIONAL_INFO)
    private final String additionalInfo;
    /**
     * Sent under the key RawBadgeData1, not RawBadgeData as in AutoCreateBadgeKeyRequest, even
     * though the Java name has no suffix.
     */
    @SerializedName(RAW_BADGE_DATA_1)
    private final String rawBadgeData;
    @SerializedName(BADGE_IMAGE)
    private final String badgeImage;

    /**
     * Stores every argument unchanged; null strings are not replaced, so with Gson's default
     * settings those keys are left out of the JSON.
     */
    public BadgeSetupFormRequest(int acctShowId,
                                 String contactName,
                                 String cell,
                                 String email,
                                 int bestContactMethod,
                                 String additionalInfo,
                                 String rawBadgeData,
                                 String badgeImage) {
        super(REQUEST_NAME);
        this.acctShowId = acctShowId;
        this.contactName = contactName;
        this.cell = cell;
        this.email = email;
        this.bestContactMethod = bestContactMethod;
        this.additionalInfo = additionalInfo;
        this.rawBadgeData = rawBadgeData;
        this.badgeImage = badgeImage;
    }
}
