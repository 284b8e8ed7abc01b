/*
 * Sends a business card image for one show. The image arrives as a String and is stored unchanged.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;

public class ProcessBizCardRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "ProcessBusinessCard";
    public static final transient String BIZ_CARD_IMAGE = "BizCardImage";
    @SerializedName("AcctShowID")
    private int mAcctShowID;

    @SerializedName(BIZ_CARD_IMAGE)
    private String mBizCardImage;

    public ProcessBizCardRequest(int acctShowID, String bizCardImage) {
        super(REQUEST_NAME);
        mAcctShowID = acctShowID;
        mBizCardImage = bizCardImage;
    }
}
