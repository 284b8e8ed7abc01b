/*
 * Builds the LeadDownload request: a show id, the last download timestamp, and a flag that asks
 * for a total count. The session token is added by the superclass.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;

public class LeadDownloadRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "LeadDownload";
    public static final transient String RETURN_TOTAL_COUNT = "ReturnTotalCount";

    @SerializedName("AcctShowID")
    private int mAcctShowID;
    /**
     * The timestamp is kept as a string and passed through unparsed, so its format is whatever the
     * caller supplies.
     */
    @SerializedName("LastDownloadTimestamp")
    private String mLastDownloadTimestamp;

    @SerializedName("ReturnTotalCount")
    private boolean mReturnTotalCount;

    public LeadDownloadRequest(int acctShowID, String lastDownloadTimestamp, boolean returnTotalCount) {
        super(REQUEST_NAME);
        this.mAcctShowID = acctShowID;
        this.mLastDownloadTimestamp = lastDownloadTimestamp;
        this.mReturnTotalCount = returnTotalCount;
    }
}
