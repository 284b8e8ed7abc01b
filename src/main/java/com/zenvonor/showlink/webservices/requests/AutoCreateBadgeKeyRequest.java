/*
 * Holds the two values this request adds, a show id and raw badge text; the request name, API
 * version and session token come from the superclass constructors.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;

public class AutoCreateBadgeKeyRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "AutoCreateBadgeKey";
    public static final transient String RAW_BADGE_DATA = "RawBadgeData";
    @SerializedName("AcctShowID")
    private final int mAcctShowId;
    @SerializedName("RawBadgeData")
    private final String mRawBadgeData;


    /**
     * Both values are stored as given, with no check for a null badge string or a zero or negative
     * id.
     */
    public AutoCreateBadgeKeyRequest(int acctShowId, String rawBadgeData) {
        super(REQUEST_NAME);
        this.mAcctShowId = acctShowId;
        this.mRawBadgeData = rawBadgeData;
    }
}
