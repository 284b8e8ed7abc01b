/*
 * Asks for information on a single show, identified by its id.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;

public class ShowInformationRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "ShowInfo";
    @SerializedName("AcctShowID")
    private int mAcctShowID;

    public ShowInformationRequest(int acctShowID) {
        super(REQUEST_NAME);
        mAcctShowID = acctShowID;
    }
}
